/*
 * Load driver like the HTTP client, but each post is a fixed teller message of digits and spaces,
 * with a 30 s reply timeout. The arguments are thread count, posts per thread, run time limit in
 * ms and debug switch. All threads run one shared instance, so the TCP/IP client and the stop flag
 * are common to them, and each thread prints one line per send.
 */
package com.obmerex.simulate.client;

import com.obmerex.cte.services.tcpip.TCPIPDualCommService;
import com.obmerex.simulate.util.XMLReader;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 自定义的柜员客户端 
 *
 */
public class Client4ShunDeTeller implements Runnable{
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
	protected int timeOut = 30000;
	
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
	
	/**
	 * Shared by all threads; set once the time limit passes, and checked only between sends.
	 */
	private volatile boolean stop = false;
	
	public Client4ShunDeTeller(String cfg){
		this.configFile = cfg;
	}
	
	public static void main(String[] args) throws Exception{
		if(args.length > 0){
			maxThread = Integer.parseInt(args[0]);
		}
		
		if(args.length > 1){
			iteration = Integer.parseInt(args[1]);
		}
		
		if(args.length > 2){
			last = Integer.parseInt(args[2]);
		}
		
		if(args.length > 3){
			// Only "true", in any letter case, enables tracing; anything else gives false.
			boolean isDebug = Boolean.valueOf(args[3]).booleanValue();
			Settings.debugAble = isDebug;
		}
		
		String cfg = "tcpipclient.config.xml";
		cfg = System.getProperty("client.config",cfg);
		
		Client4ShunDeTeller client = new Client4ShunDeTeller(cfg);
		client.init();
		// A config that could not be read leaves no client to run the threads with.
		if (client.tcpipClient == null) {
			System.exit(1);
		}
		Vector tlist = new Vector();
		long beg = System.currentTimeMillis();
		for(int i=0;i<maxThread;i++)
		{
			Thread t = new Thread(client,"t_"+i);
			tlist.add(t);
			t.start();
			// A 2 s pause follows t_0, t_10 and so on, so 11 threads take about 4 s to start.
			if(i % 10 == 0){
				Thread.sleep(2000);
			}
		}
		
		// With last of 0, main returns at once and each thread runs all its iterations.
		if(last > 0){
			 while(true){
				long curTime = System.currentTimeMillis();
				if((curTime - beg) >= last)
					break;
				try{
					// An early wake-up just loops; the deadline is measured from before ramp-up.
					Thread.sleep(last - (curTime - beg));
				}catch(Exception e){
				}
			}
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
			// A failed init leaves tcpipClient null, so main exits.
			e.printStackTrace();
		}
		
	}
	

	public void run() {
		for(int j=0;j<(iteration) && !stop;j++)
		{
			String sendPackage = null;
			String tName = "T100001";
			sendPackage = "8T00011000011234567890123456112345600000010123456789012345611234567890"+
                                           "                              ";
			// The literal is ASCII only, so its bytes do not depend on the platform charset.
			byte reqMsg[] = sendPackage.getBytes();			
			byte[] repMsg = null;
			
			try
			{
				// 打开计时器
				long beg = System.currentTimeMillis();
				repMsg = tcpipClient.sendAndWait(reqMsg,timeOut);
				// 关闭计时器
				long curTime = System.currentTimeMillis();
				long intvl =(curTime - beg);
				// A null reply makes this throw, so the send is logged as an error under the
				// thread name.
				String receivePackage = new String(repMsg);
				trace("Receive message:"+receivePackage);
				// Success lines use the fixed name T100001, e.g. T100001,0,OK,120.
				log(tName,j+",OK,"+intvl);
			}catch(Exception e){
				e.printStackTrace();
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
