package com.obmerex.cte.services.tcpip;

public interface SocketClosedListener {
	/**
	 * @param eventSrc the ReadThread whose connection ended
	 */
	public void socketClosed(Object eventSrc);
}
