package com.obmerex.cte.services.tcpip;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Serves one accepted connection on its own thread, started by the constructor: reads packages
 * with the InputProcessor and hands each to the processor, until the stream ends, reading fails
 * or, without keepAlive, after the first package.
 */
public class ReadThread implements Runnable {
	static boolean debug = Boolean.getBoolean("debugMode");

	private Socket socket;
	private InputProcessor inputProcessor;
	private ServerPackageProcessor processor;
	private boolean keepAlive;
	private SocketClosedListener closedListener = null;
	private boolean closed = false;

	public ReadThread(Socket socket, InputProcessor input, ServerPackageProcessor processor, boolean keepAlive) {
		this.socket = socket;
		this.inputProcessor = input;
		this.processor = processor;
		this.keepAlive = keepAlive;

		Thread aThread = new Thread(this);
		aThread.setName("Read thread of " + socket.getRemoteSocketAddress());
		aThread.start();
	}

	/**
	 * A listener set after the connection has already ended is told at once, so no close is
	 * missed.
	 */
	public void setSocketClosedListener(SocketClosedListener l) {
		synchronized (this) {
			closedListener = l;
			if (!closed) {
				return;
			}
		}
		l.socketClosed(this);
	}

	public void run() {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			do {
				byte[] msg = inputProcessor.processInput(in);
				if (msg == null) {
					break;
				}
				byte[] reply = processor.processNewPackage(msg, out);
				if (reply != null) {
					out.write(inputProcessor.wrapeMessagePackage(reply));
					out.flush();
				}
			} while (keepAlive);
		} catch (Exception e) {
			// A handler may signal the end of the stream with any exception.
			if (debug) {
				System.out.println("Read thread ends: " + e);
			}
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
			SocketClosedListener l;
			synchronized (this) {
				closed = true;
				l = closedListener;
			}
			if (l != null) {
				l.socketClosed(this);
			}
		}
	}
}
