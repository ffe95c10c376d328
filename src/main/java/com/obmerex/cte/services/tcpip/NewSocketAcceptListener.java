/*
 * Callback interface that is handed each newly accepted socket.
 */
package com.obmerex.cte.services.tcpip;

import java.net.Socket;

public interface NewSocketAcceptListener {
	public void newSocketAccepted(Socket socket);
}
