/*
 * Drives a client service against the started dummy host: it changes the settings through the
 * monitor command, sends four requests in parallel and reads the HTML status rows before and after
 * terminate.
 */
package com.obmerex.cte.services.tcpip;

import static org.junit.jupiter.api.Assertions.*;

import com.obmerex.Hosts;
import com.obmerex.simulate.util.XMLReader;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class TCPIPDualCommServiceTest {

	@Test
	void monitorCallsWorkOnThePool() throws Exception {
		Hosts.start("dummyhost.config.xml");
		TCPIPDualCommService service = new TCPIPDualCommService();
		service.initializeFrom(new XMLReader(Hosts.copy("config/shunde.client.config.xml")).getNode("TCPIPDualCommService"));

		Hashtable command = new Hashtable();
		command.put("maxConnections", "1");
		command.put("keepAlive", "true");
		// The command limits the service to one kept-alive connection, so all four sends below
		// share it.
		assertEquals("ok", service.executeCommand(command));

		ExecutorService senders = Executors.newFixedThreadPool(4);
		Future[] replies = new Future[4];
		for (int i = 0; i < replies.length; i++) {
			replies[i] = senders.submit(() -> new String(service.sendAndWait("2020".getBytes(), 5000)));
		}
		for (Future reply : replies) {
			assertEquals("00123456789012", reply.get());
		}
		senders.shutdown();

		String rows = (String) service.getServiceStatus().firstElement();
		assertTrue(rows.contains("<tr><td>curConnections</td><td>1</td></tr>"), rows);
		assertTrue(rows.contains("<tr><td>okConnections</td><td>1</td></tr>"), rows);
		// totalTrx counts every send, while inprocessingTrx is back to zero once all replies have
		// arrived.
		assertTrue(rows.contains("<tr><td>totalTrx</td><td>4</td></tr>"), rows);
		assertTrue(rows.contains("<tr><td>inprocessingTrx</td><td>0</td></tr>"), rows);

		// terminate closes the pooled connection, and the status then reports none as ok.
		service.terminate();
		rows = (String) service.getServiceStatus().firstElement();
		assertTrue(rows.contains("<tr><td>okConnections</td><td>0</td></tr>"), rows);
	}
}
