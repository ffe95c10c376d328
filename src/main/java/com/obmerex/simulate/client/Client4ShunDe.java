/*
 * Load-test client that cycles three different requests across iterations and prints each
 * round-trip time. main reads the thread count, iterations per thread, a run limit in milliseconds
 * and a debug flag, and takes the config file name from a system property. All threads run this
 * one instance and share tcpipClient and the stop flag. main sets the flag once the run limit, if
 * any, has passed.
 */
package com.obmerex.simulate.client;

import com.obmerex.cte.services.tcpip.TCPIPDualCommService;
import com.obmerex.simulate.util.XMLReader;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Client4ShunDe implements Runnable {

	//used to get data from tcp service.
	protected String configFile = "tcpipclient.config.xml";
	protected TCPIPDualCommService tcpipClient = null;

	/**
	 * Each request waits up to 30000 ms for its reply.
	 */
	protected int timeOut = 30000;

	protected static int iteration = 1;
	protected static int maxThread = 1;
	private static int last = 0;
	private volatile boolean stop = false;

	public Client4ShunDe(String cfg) {
		configFile = cfg;
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			maxThread = Integer.parseInt(args[0]);
		if (args.length > 1)
			iteration = Integer.parseInt(args[1]);
		if (args.length > 2)
			last = Integer.parseInt(args[2]);
		if (args.length > 3) {
			boolean isDebug = Boolean.valueOf(args[3]).booleanValue();
			Settings.debugAble = isDebug;
		}
		String cfg = "tcpipclient.config.xml";
		
		// The client.config system property, if set, replaces the default file name.
		cfg = System.getProperty("client.config", "tcpipclient.config.xml");
		
		Client4ShunDe client = new Client4ShunDe(cfg);
		client.init();
		// A config that could not be read leaves no client to run the threads with.
		if (client.tcpipClient == null) {
			System.exit(1);
		}

		Vector tlist = new Vector();
		long beg = System.currentTimeMillis();
		for (int i = 0; i < maxThread; i++) {
			Thread t = new Thread(client, "t_" + i);
			tlist.add(t);
			t.start();
			// Pauses 2 s after starting t_0, t_10 and so on, so thread start-up is staggered.
			if (i % 10 == 0) {
				Thread.sleep(2000);
			}
		}
		if (last > 0) {
			while (true) {
				long curTime = System.currentTimeMillis();
				if (last <= (curTime - beg))
					break;
				try {
					Thread.sleep(last - (curTime - beg));
				} catch (Exception e) {
				}
			}

			// Threads stop before their next iteration; a request already in flight still
			// completes.
			client.stop = true;
			System.out.println("Test is end!");
		}
	}

	public void init() {
		try {
			XMLReader reader = new XMLReader(configFile);
			Document doc = (Document) reader.getDocument().get(0);
			Node node = reader.getNode("TCPIPDualCommService");
			tcpipClient = new TCPIPDualCommService();
			tcpipClient.initializeFrom(node);
			System.out.println("TCPIP Client service start!");
		} catch (Exception e) {
			// On failure tcpipClient stays null and main exits.
			e.printStackTrace();
		}
	}

	public void run() {
		for (int j = 0; j < iteration && !stop; j++) {
			String sendPackage = null;
			String tName = "NONE";
			// Rotates the three requests by j % 3. With iteration 5 a thread sends MDU, MFR, MTQ,
			// MDU, MFR, and every thread starts at j = 0, so all begin with MDU.
			if (j % 3 == 0) {
				sendPackage = "7A00010000400003MDU622322880000129418888886223228800001294=00001200147420000000996223228800001294=15600006000600000010130000000404040000010000000000000=000000000000=001474200000000000";
				tName = "MDU";
			} else if (j % 3 == 1) {
				sendPackage = "7A00080000400003MFR622322880000129408888880010000012345678901234562";
				tName = "MFR";
			} else {
				sendPackage = "7A00080000400003MTQ62232288000012940888088001012345678200";
				tName = "MTQ";
			}
			byte[] reqMsg = sendPackage.getBytes();
			byte[] repMsg = null;
			try {
				long beg = System.currentTimeMillis();
				repMsg = tcpipClient.sendAndWait(reqMsg, timeOut);
				long curTime = System.currentTimeMillis();
				long intvl = curTime - beg;
				String receivePackage = new String(repMsg);
				trace("Receive message:" + receivePackage);
				// Success lines carry the request type instead of the thread name, for example
				// "MFR,1,OK,85".
				log(tName, j + ",OK," + intvl);
			} catch (Exception e) {
				e.printStackTrace();
				// Failure lines go through log(msg) and so carry the thread name, for example
				// "t_2,1,ERROR,ERROR,1".
				log(j + ",ERROR,ERROR,1");
			}
		}
	}

	private void log(String msg) {
		this.log(Thread.currentThread().getName(), msg);
	}

	private void log(String tName, String msg) {
		System.out.println(tName + "," + msg);
	}

	private void trace(String string) {
		//used by debugger , fell free to use trace() to show debugger messages
		//Used for debugging ...
		try {
			if (Settings.debugAble) {
				System.out.println(string);
			}
		} catch (Exception e) {
		}
	}
}
