/*
 * Load-test client that sends one fixed binary request from many threads and prints each
 * round-trip time. main reads the thread count, iterations per thread, a run limit in milliseconds
 * and a debug flag. init builds the TCP service from the config file. All threads run this one
 * instance and share tcpipClient and the stop flag, which main sets once the run limit, if any,
 * has passed.
 */
package com.obmerex.simulate.client;

import com.obmerex.cte.services.tcpip.TCPIPDualCommService;
import com.obmerex.simulate.util.XMLReader;
import com.obmerex.util.ByteNumberConvertor;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Client4GuangDa implements Runnable {

	//used to get data from tcp service.
	protected String configFile = "tcpipclient.config.xml";
	protected TCPIPDualCommService tcpipClient = null;

	protected int timeOut = 5000;

	protected static int iteration = 1;
	protected static int maxThread = 1;
	private static int last = 0;
	/**
	 * volatile so the value set by main is seen by every worker thread.
	 */
	private volatile boolean stop = false;

	public Client4GuangDa(String cfg) {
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
		Client4GuangDa client = new Client4GuangDa(cfg);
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
			// Pauses 2 s after starting t_0, t_10 and so on. With 12 threads that is two pauses, 4
			// s in all, counted toward last since beg was taken first.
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

			// Ends each thread before its next iteration; a request in flight still finishes.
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
			e.printStackTrace();
		}
	}

	public void run() {
		for (int j = 0; j < iteration && !stop; j++) {
			// The request is written as hex text and turned into raw bytes before sending, and the
			// same bytes go out on every iteration.
			String sendPackage = "0000003B0320050418083500119951000131303535FFFFFFFF163400FFFFFFCD30000030303038333530303131303130313030313234323035387C";
			byte[] reqMsg = ByteNumberConvertor.hexStringToByte(sendPackage);
			byte[] repMsg = null;
			try {
				long beg = System.currentTimeMillis();
				// Waits up to timeOut ms; intvl is the measured round trip.
				repMsg = tcpipClient.sendAndWait(reqMsg, timeOut);
				long curTime = System.currentTimeMillis();
				long intvl = curTime - beg;
				String receivePackage = new String(repMsg);
				trace("Receive message:" + receivePackage);
				log(j + ",OK," + intvl);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed send or reply read is printed and logged as an ERROR line, then the
				// loop continues.
				log(j + ",ERROR,ERROR,1");
			}
		}
	}

	private void log(String string) {
		System.out.println(Thread.currentThread().getName() + "," + string);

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
