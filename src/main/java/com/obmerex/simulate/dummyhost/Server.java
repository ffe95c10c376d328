/*
 * Starts the dummy host. main picks the config file from the server.config property, may set the
 * debug switch and the debugMode property from args[0], then runs run on a new thread. run builds
 * a TCPIPDualServerCommService from the XML node with ID TCPIPDualServerCommService.
 */
package com.obmerex.simulate.dummyhost;

import com.obmerex.cte.services.tcpip.TCPIPDualServerCommService;
import com.obmerex.simulate.util.XMLReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Server implements Runnable{
	/**
	 * 配置文件名
	 */
	protected String configFile = "dummyhost.config.xml";
	
	/**
	 * TCPIP通讯服务端
	 */
	protected TCPIPDualServerCommService tcpipServer = null;

	public Server(String cfg){
		this.configFile = cfg;
	}

	public static void main(String[] args) throws Exception{
		String cfg = "dummyhost.config.xml";
		cfg = System.getProperty("server.config",cfg);
		if(args.length > 0){
			boolean isDebug = Boolean.valueOf(args[0]).booleanValue();
			Settings.debugAble = isDebug;
			System.setProperty("debugMode",isDebug?"true":"false");
		}
		
		Server server = new Server(cfg);
		Thread t = new Thread(server);
		t.start();
	}
	
	
	/**
	 * Runs the same setup on the caller's thread instead of a new one.
	 */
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
			Node node = reader.getNodeByID("TCPIPDualServerCommService");
			tcpipServer = new TCPIPDualServerCommService();
			tcpipServer.initializeFrom(node);
			System.out.println("TCPIP server start!");
		}catch(Exception e){
			// A failure is only printed; the caller is not told.
			e.printStackTrace();
		}		
	}
}
