package com.obmerex.cte.services.tcpip;

import java.io.OutputStream;

/**
 * Handles the packages that a ListenThread's connections receive.
 */
public interface ServerPackageProcessor {
	/**
	 * @param out the connection's output stream, for replies written directly
	 * @return a reply to write to the connection, or null
	 */
	public byte[] processNewPackage(byte[] msg, OutputStream out);
}
