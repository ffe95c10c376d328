package com.obmerex.cte.services.tcpip;

import java.io.IOException;
import java.io.InputStream;

/**
 * Knows one host's framing: reads one package from a stream, and wraps a package before it is
 * sent.
 */
public interface InputProcessor {
	/**
	 * @return the package read, or null when no further package can be read
	 */
	public byte[] processInput(InputStream in) throws IOException;

	public byte[] wrapeMessagePackage(byte[] msg);
}
