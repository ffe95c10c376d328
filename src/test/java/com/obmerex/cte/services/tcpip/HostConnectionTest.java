/*
 * Checks that a client connection closed by a host with keepAlive off fails on its next send, and
 * that the send after that connects anew.
 */
package com.obmerex.cte.services.tcpip;

import static org.junit.jupiter.api.Assertions.*;

import com.obmerex.Hosts;
import com.obmerex.simulate.util.XMLReader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class HostConnectionTest {

	@Test
	void aConnectionThePeerClosedFailsOnceAndThenConnectsAnew() throws Exception {
		int port = Hosts.freePort();
		// The host closes each connection after one reply, while the client keeps its connection.
		Path cfg = Files.createTempFile("closing", ".xml");
		Files.writeString(cfg, "<c>"
				+ "<TCPIPDualServerCommService id=\"host\" port=\"" + port + "\" keepAlive=\"false\""
				+ " inputProcessor=\"com.obmerex.shunde.services.tcpip.TCPIPDummyHostRequestHandler\""
				+ " packageProcessor=\"com.obmerex.shunde.services.tcpip.TCPIPDummyHostRequestHandler\"/>"
				+ "<TCPIPDualCommService id=\"client\" port=\"" + port + "\" maxConnects=\"1\" keepAlive=\"true\""
				+ " inputProcessor=\"com.obmerex.shunde.services.tcpip.client.TCPIPHostCommProcessor\"/></c>");
		XMLReader reader = new XMLReader(cfg.toString());
		new TCPIPDualServerCommService().initializeFrom(reader.getNodeByID("host"));
		TCPIPDualCommService client = new TCPIPDualCommService();
		client.initializeFrom(reader.getNodeByID("client"));

		byte[] first = null;
		// The host may not be listening yet, so ConnectException is retried every 50 ms, up to 100
		// tries.
		for (int i = 0; first == null && i < 100; i++) {
			try {
				first = client.sendAndWait("2020".getBytes(), 2000);
			} catch (java.net.ConnectException notYetListening) {
				Thread.sleep(50);
			}
		}
		assertEquals("00123456789012", new String(first));
		// With maxConnects 1 the client reuses the connection the host closed after its first
		// reply, so this send fails.
		assertThrows(Exception.class, () -> client.sendAndWait("2020".getBytes(), 2000));
		// The failed send closed that connection, so this one connects anew and gets the same
		// canned reply.
		assertEquals("00123456789012", new String(client.sendAndWait("2020".getBytes(), 2000)));
	}
}
