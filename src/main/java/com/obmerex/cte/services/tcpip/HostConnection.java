package com.obmerex.cte.services.tcpip;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One client connection to a host. It connects when made; a connection that failed is closed and
 * connects anew on its next use. It starts no thread.
 */
public class HostConnection {
	private String host;
	private int port;
	private InputProcessor inputProcessor;
	private boolean keepAlive;
	private Socket socket;
	private boolean inUse = false;

	public HostConnection(String host, int port, InputProcessor input, boolean keepAlive) throws IOException {
		this.host = host;
		this.port = port;
		this.inputProcessor = input;
		this.keepAlive = keepAlive;
		connect();
	}

	private void connect() throws IOException {
		socket = new Socket(host, port);
		socket.setKeepAlive(keepAlive);
	}

	public synchronized boolean isInUse() {
		return inUse;
	}

	public synchronized void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	/**
	 * Writes the package and returns the reply that the InputProcessor reads. Throws when no
	 * reply comes within timeOut milliseconds of a read, or the host closed the connection.
	 */
	public byte[] sendAndWait(byte[] msg, long timeOut) throws IOException {
		if (!isConnectionOk()) {
			connect();
		}
		try {
			socket.setSoTimeout((int) timeOut);
			OutputStream out = socket.getOutputStream();
			out.write(inputProcessor.wrapeMessagePackage(msg));
			out.flush();
			byte[] reply = inputProcessor.processInput(socket.getInputStream());
			if (reply == null) {
				throw new IOException("No reply from " + host + ":" + port);
			}
			return reply;
		} catch (IOException | RuntimeException e) {
			close();
			throw e;
		}
	}

	public boolean isConnectionOk() {
		return socket != null && !socket.isClosed();
	}

	public void close() {
		try {
			socket.close();
		} catch (Exception e) {
		}
	}
}
