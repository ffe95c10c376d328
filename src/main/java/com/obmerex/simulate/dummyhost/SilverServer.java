/*
 * Starts a second dummy host the same way as Server, but configures it from the node with ID
 * SilverDualServerCommService. main sets the debug switch and debugMode property from args[0] and
 * runs the setup on a new thread. start runs the same setup on the caller's thread instead.
 */
package com.obmerex.simulate.dummyhost;

import com.obmerex.cte.services.tcpip.TCPIPDualServerCommService;
import com.obmerex.simulate.util.XMLReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SilverServer implements Runnable{
	/**
	 * 配置文件名
	 */
	protected String configFile = "dummyhost.config.xml";
	
	/**
	 * TCPIP通讯服务端
	 */
	protected TCPIPDualServerCommService tcpipServer = null;

	public SilverServer(String cfg){
		this.configFile = cfg;
	}

	public static void main(String[] args) throws Exception{
		String cfg = "dummySilverhost.config.xml";
		cfg = System.getProperty("server.config","dummyhost.config.xml");
		if(args.length > 0){
			boolean isDebug = Boolean.valueOf(args[0]).booleanValue();
			Settings.debugAble = isDebug;
			System.setProperty("debugMode",isDebug?"true":"false");
		}
		
		SilverServer server = new SilverServer(cfg);
		Thread t = new Thread(server);
		t.start();
	}
	
	
	public void start(String configFile){
		this.configFile = configFile;
		run();
	}

	public void run() {
		try
		{
		// 读取配置文件中的内容
			XMLReader reader = new XMLReader(configFile);
			Document doc = (Document)reader.getDocument().get(0);
			Node node = reader.getNodeByID("SilverDualServerCommService");
			tcpipServer = new TCPIPDualServerCommService();
			tcpipServer.initializeFrom(node);
			System.out.println("Silver server start!");
		}catch(Exception e){
			// Errors are only printed; run returns and the thread ends.
			e.printStackTrace();
		}		
	}
}
