/*
 * Load-test client that sends one fixed request repeatedly from many threads and prints each
 * round-trip time. main reads the thread count, iterations per thread, a run limit in milliseconds
 * and a debug flag, then init builds the TCP service from the config file. All threads run this
 * one instance, so they share tcpipClient and the stop flag. When a run limit is given, main sets
 * stop once the limit has passed.
 */
package com.obmerex.simulate.client;

import com.obmerex.cte.services.tcpip.TCPIPDualCommService;
import com.obmerex.simulate.util.PackageUtil;
import com.obmerex.simulate.util.XMLReader;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Client implements Runnable {

	//used to get data from tcp service.
	protected String configFile = "tcpipclient.config.xml";
	protected TCPIPDualCommService tcpipClient = null;

	protected int timeOut = 5000;

	protected static int iteration = 1;
	protected static int maxThread = 1;
	private static int last = 0;
	/**
	 * volatile so worker threads see the value main sets without further synchronisation.
	 */
	private volatile boolean stop = false;

	public Client(String cfg) {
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
		Client client = new Client(cfg);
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
			// Pauses 2 s after starting t_0, t_10, t_20 and so on. With 25 threads that adds 6 s
			// of ramp-up, which counts toward last because beg was taken first.
			if (i % 10 == 0) {
				Thread.sleep(2000);
			}
		}
		if (last > 0) {
			while (true) {
				long curTime = System.currentTimeMillis();
				// A sleep may end early and its exceptions are ignored, so the elapsed time is
				// checked again on each pass.
				if (last <= (curTime - beg))
					break;
				try {
					Thread.sleep(last - (curTime - beg));
				} catch (Exception e) {
				}
			}

			// Threads stop before their next iteration, so a request already in flight still
			// completes. With last at 0, main simply returns and the threads run all their
			// iterations.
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
			String header = "001044" + "100000" + "00";// request
			String msg =
					"111000" + "061010" + "00413105655"
							+ "I"
							+ "130"
							+ "08P9090#011"
							+ "32055688815509440470513042020114820440014705130503135260900251";

			String sendPackage = header + PackageUtil.pack(msg, 4);
			byte[] reqMsg = sendPackage.getBytes();
			byte[] repMsg = null;
			try {
				long beg = System.currentTimeMillis();
				// Waits up to timeOut ms. intvl is the round-trip time, logged as, for example,
				// "t_3,7,OK,120".
				repMsg = tcpipClient.sendAndWait(reqMsg, timeOut);
				long curTime = System.currentTimeMillis();
				long intvl = curTime - beg;
				String receivePackage = new String(repMsg);
				trace("Receive message:" + receivePackage);
				log(j + ",OK," + intvl);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while sending or reading the reply is printed and logged as an
				// ERROR line, and the loop goes on.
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
