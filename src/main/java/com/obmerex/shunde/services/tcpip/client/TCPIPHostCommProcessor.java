/*
 * Gathers one message from a stream by reading up to 1024 bytes at a time and stopping at the
 * first read that returns fewer. It returns the collected bytes, or null when none arrived, so a
 * read that comes back short ends the message even if more data follows.
 */
package com.obmerex.shunde.services.tcpip.client;

import com.obmerex.cte.services.tcpip.InputProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TCPIPHostCommProcessor implements InputProcessor {

	private static final int BUFF_LEN = 1024;

	/**
	 * @see com.obmerex.cte.services.tcpip.InputProcessor#processInput(InputStream)
	 */
	public byte[] processInput(InputStream in) throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream(BUFF_LEN);
		byte[] tmp = new byte[BUFF_LEN];
		int readLen = -1;
		do {

			readLen = readBytes(in, tmp, 0, BUFF_LEN);

			if (readLen > 0) {
				buff.write(tmp, 0, readLen);
			}

		} while (readLen == BUFF_LEN);
		buff.flush();
		byte[] request = buff.toByteArray();
		buff.close();

		if (request.length == 0) {
			return null;
		}
		return request;
	}

	public byte[] wrapeMessagePackage(byte[] msg) {
		return msg;
	}

	// performs a single read; a full buffer tells the caller to read again
	private int readBytes(InputStream in, byte[] buf, int offset, int len) throws IOException {
		int readLen = 0;
		int ll = 0;
		try {
			ll = in.read(buf, offset + readLen, len - readLen);
			if (ll == 0 || ll == -1)
				return readLen;
		} catch (IOException ie) {
			return readLen;
		}
		readLen += ll;
		return readLen;
	}
}
