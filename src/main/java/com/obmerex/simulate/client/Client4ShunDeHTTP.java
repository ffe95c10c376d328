/*
 * Load driver that sends HTTP form posts through a raw TCP/IP client. main reads the web app name,
 * thread count, posts per thread, run time limit in ms and debug switch from the arguments, builds
 * one instance from the XML config, then starts that same instance on every thread. All threads
 * therefore share its client, timeout and stop flag. Each run sends the request with sendAndWait
 * and prints one comma-separated line per post with its elapsed milliseconds.
 */
package com.obmerex.simulate.client;

import com.obmerex.cte.services.tcpip.TCPIPDualCommService;
import com.obmerex.simulate.util.XMLReader;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 自定义的代理appclient 
 *
 */
public class Client4ShunDeHTTP implements Runnable{
	/**
	 * 配置文件名
	 */
	protected String configFile = "tcpipclient.config.xml";
	
	/**
	 * TCPIP通讯客户端
	 */
	protected TCPIPDualCommService tcpipClient = null;

	/**
	 * 超时时间：毫秒
	 */
	protected int timeOut = 100000;
	
	/**
	 * 每个线程发送包数量
	 */
	protected static int iteration = 1;
	
	/**
	 * 总共线程数
	 */
	protected static int maxThread = 1;
	
	/**
	 * 最长总运行时间（毫秒）
	 */
	private static int last = 0;
	
	private static String webAppName = "ctpdemo";
	
	/**
	 * One flag serves all worker threads because they all run this instance; main sets it at the
	 * time limit, and each loop checks it only before starting its next post.
	 */
	private volatile boolean stop = false;
	
	public Client4ShunDeHTTP(String cfg){
		this.configFile = cfg;
	}
	
	public static void main(String[] args) throws Exception{
		if(args.length > 0){
			webAppName = args[0];
		}
		
		if(args.length > 1){
			maxThread = Integer.parseInt(args[1]);
		}
		
		if(args.length > 2){
			iteration = Integer.parseInt(args[2]);
		}
		
		if(args.length > 3){
			last = Integer.parseInt(args[3]);
		}
		
		if(args.length > 4){
			boolean isDebug = Boolean.valueOf(args[4]).booleanValue();
			Settings.debugAble = isDebug;
		}
		
		String cfg = "tcpipclient.config.xml";
		cfg = System.getProperty("client.config",cfg);
		
		Client4ShunDeHTTP client = new Client4ShunDeHTTP(cfg);
		client.init();
		// A config that could not be read leaves no client to run the threads with.
		if (client.tcpipClient == null) {
			System.exit(1);
		}
		Vector tlist = new Vector();
		// Taken before ramp-up, so the pauses below count against the time limit.
		long beg = System.currentTimeMillis();
		for(int i=0;i<maxThread;i++)
		{
			Thread t = new Thread(client,"t_"+i);
			tlist.add(t);
			t.start();
			// Pauses 2 s after t_0, t_10, t_20 and so on; with 25 threads that is three pauses, 6
			// s of ramp-up.
			if(i % 10 == 0){
				Thread.sleep(2000);
			}
		}
		
		// With last of 0 there is no deadline: main returns and the threads finish their
		// iterations on their own.
		if(last > 0){
			 while(true){
				long curTime = System.currentTimeMillis();
				if((curTime - beg) >= last)
					break;
				try{
					Thread.sleep(last - (curTime - beg));
				}catch(Exception e){
				}
			}
			// Posts already in flight still complete; main does not wait for the threads.
			client.stop = true;
			System.out.println("Test is end!");
		}
	}
	
	/**
	 * 初始化
	 */
	public void init()
	{
		try
		{
		// 读取配置文件中的内容
			XMLReader reader = new XMLReader(configFile);
			Document doc = (Document)reader.getDocument().get(0);
			Node node = reader.getNode("TCPIPDualCommService");
			tcpipClient = new TCPIPDualCommService();
			tcpipClient.initializeFrom(node);
			System.out.println("TCPIP Client service start!");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	public void run() {
		for(int j=0;j<(iteration) && !stop;j++)
		{
			String sendPackage = null;
			String tName = "I100001";
			sendPackage = "POST /" + webAppName + "/servlet/RCCU.Trans HTTP/1.1\r\n" +
  "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, */*\r\n" +
     "Accept-Language: zh-cn,en;q=0.5\r\n"+
     "Content-Type: application/x-www-form-urlencoded\r\n"+
    "Accept-Encoding: gzip, deflate\r\n"+
     "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; Maxthon; SV1)\r\n"+
     "Host: localhost:9080\r\n"+
     "Content-Length: 115\r\n"+
     "Connection: Keep-Alive\r\n"+
     "Cache-Control: no-cache\r\n"+
     "\r\n"+
    "tranCode=100001&cardno=6223226000000819&cardsn=1&fromacct=1&pwd=888888&toacct=2&amount=12.34&currency=CNY&memo=Test\r\n";
			byte reqMsg[] = sendPackage.getBytes();			
			byte[] repMsg = null;
			
			try
			{
				// 打开计时器
				long beg = System.currentTimeMillis();
				// Blocks this thread for up to timeOut ms waiting for the reply, so the time
				// measured is the whole round trip.
				repMsg = tcpipClient.sendAndWait(reqMsg,timeOut);
				// 关闭计时器
				long curTime = System.currentTimeMillis();
				long intvl =(curTime - beg);
				// If no reply bytes come back, this constructor throws and the post is logged as
				// an error.
				String receivePackage = new String(repMsg);
				trace("Receive message:"+receivePackage);
				// Success lines carry the fixed name I100001, not the thread name, e.g.
				// I100001,3,OK,250.
				log(tName,j+",OK,"+intvl);
			}catch(Exception e){
				e.printStackTrace();
				// Errors go out under the thread name instead, e.g. t_4,3,ERROR,ERROR,1.
				log(j+",ERROR,ERROR,1");
			}
		}

	}
	
	private void log(String msg){
		log(Thread.currentThread().getName(),msg);
	}
	
	private void log(String tName,String msg)
	{
		System.out.println(tName+","+msg);
	}
	

	private void trace(String string) {
		try{
			if(Settings.debugAble)
				System.out.println(string);
		}catch(Exception e){}
	}
	
}
