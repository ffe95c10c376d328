/*
 * Runs each simulate client once against dummy hosts started from the shipped configs and checks
 * what it prints. It then sends single packages through a client service to check the replies of
 * the simulate and shunde hosts. Hosts.copy gives the client configs the same free ports the hosts
 * got, so each client reaches its host.
 */
package com.obmerex.simulate.client;

import static org.junit.jupiter.api.Assertions.*;

import com.obmerex.Hosts;
import com.obmerex.cte.services.tcpip.TCPIPDualCommService;
import com.obmerex.simulate.util.PackageUtil;
import com.obmerex.simulate.util.XMLReader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each shipped host config started by Server and SilverServer, and each client run from its
 * shipped config, on free ports.
 */
class HostsAndClientsTest {
	static final String SHUNDE = "config/shunde.client.config.xml";

	@BeforeAll
	static void startHosts() throws Exception {
		// Each host file starts only once per run, so later Hosts.start calls, here or in other
		// test classes, reuse these hosts.
		Hosts.start("dummyhost.config.xml");
		Hosts.start("config/cebb-bob.dummyhost.config.xml");
		Settings.debugAble = true;
	}

	@Test
	void clientAgainstTheSimulateHost() throws Exception {
		Client client = new Client(Hosts.copy("tcpipclient.config.xml"));
		String out = output(client::init, client);
		// The line for iteration 0 must end in 0, OK and a number.
		assertTrue(out.matches("(?s).*,0,OK,\\d+\n.*"), out);
		assertTrue(out.contains("Receive message:0000000000000"), out);
		assertTrue(out.contains(":44001470513050313526:0.88,0413105655,01019"), out);
	}

	@Test
	void guangDaAgainstTheCebbHost() throws Exception {
		Client4GuangDa client = new Client4GuangDa(Hosts.copy("config/guangda/tcpipclient.config.xml"));
		String out = output(client::init, client);
		assertTrue(out.matches("(?s).*,0,OK,\\d+\n.*"), out);
		assertTrue(out.contains("105500000李大伟|12345|54321"), out);
	}

	@Test
	void shunDeSendsItsThreeRequestsInTurn() throws Exception {
		// iteration is static, so each test that uses Client4ShunDe sets it first; the order in
		// which tests run is not fixed.
		Client4ShunDe.iteration = 3;
		Client4ShunDe client = new Client4ShunDe(Hosts.copy(SHUNDE));
		String out = output(client::init, client);
		// Iterations 0, 1 and 2 send the MDU, MFR and MTQ requests in that order.
		assertTrue(out.matches("(?s).*MDU,0,OK,\\d+\n.*MFR,1,OK,\\d+\n.*MTQ,2,OK,\\d+\n.*"), out);
		assertTrue(out.contains("Receive message:008       4     00000838853262232288"), out);
	}

	@Test
	void tellerAgainstTheShundeHost() throws Exception {
		Client4ShunDeTeller client = new Client4ShunDeTeller(Hosts.copy(SHUNDE));
		String out = output(client::init, client);
		assertTrue(out.matches("(?s).*T100001,0,OK,\\d+\n.*"), out);
	}

	@Test
	void httpClientAgainstTheShundeHostStandingInForTheWebApplication() throws Exception {
		Client4ShunDeHTTP client = new Client4ShunDeHTTP(Hosts.copy(SHUNDE));
		// Turned on only for this test and reset in finally, so the host's printing of requests
		// does not leak into other tests.
		com.obmerex.simulate.dummyhost.Settings.debugAble = true;
		String out;
		try {
			out = output(client::init, client);
		} finally {
			com.obmerex.simulate.dummyhost.Settings.debugAble = false;
		}
		assertTrue(out.matches("(?s).*I100001,0,OK,\\d+\n.*"), out);
		// The host prints the request it received: header lines, one blank line, then the body.
		assertTrue(out.matches("(?s).*POST /ctpdemo/servlet/RCCU.Trans HTTP/1.1\r\n([^\r\n]+\r\n)+\r\ntranCode=100001&.*"), out);
	}

	@Test
	void rawClientAgainstTheBobHost() throws Exception {
		Client4ShunDe.iteration = 1;
		Client4ShunDe client = new Client4ShunDe(Hosts.copy("config/bob.client.config.xml"));
		String out = output(client::init, client);
		assertTrue(out.matches("(?s).*MDU,0,OK,\\d+\n.*"), out);
		assertTrue(out.contains("00040000"), out);
		// The host reads the end of the client's stream as no further package.
		assertNull(new com.obmerex.bob.services.tcpip.TCPIPDummyHostRequestHandler()
				.processInput(new java.io.ByteArrayInputStream(new byte[0])));
	}

	@Test
	void clientWithNoHostLogsErrorAndEnds() throws Exception {
		Path cfg = Files.createTempFile("nohost", ".xml");
		// Points the shipped config at a free port nothing listens on, so the client cannot
		// connect and prints ERROR for iteration 0.
		Files.writeString(cfg, Files.readString(Path.of("tcpipclient.config.xml")).replace("18801",
				String.valueOf(Hosts.freePort())));
		Client client = new Client(cfg.toString());
		String out = output(client::init, client);
		assertTrue(out.matches("(?s).*,0,ERROR,ERROR,1\n.*"), out);
	}

	/** What the client prints while it starts and runs its iterations on this thread. */
	private static String output(Runnable init, Runnable client) throws Exception {
		// init must finish before run, and both print inside the capture.
		return Hosts.capture(() -> {
			init.run();
			client.run();
		});
	}

	private static String send(String clientConfig, String packet) throws Exception {
		TCPIPDualCommService service = new TCPIPDualCommService();
		service.initializeFrom(new XMLReader(Hosts.copy(clientConfig)).getNode("TCPIPDualCommService"));
		try {
			return new String(service.sendAndWait(packet.getBytes(), 5000));
		} finally {
			// terminate in finally closes the service's connections even when sendAndWait throws.
			service.terminate();
		}
	}

	@Test
	void simulateHostRefusesItsUnknownAccountType() throws Exception {
		String body = "111000" + "061010" + "00413105655" + "I" + "14817" + "23086530827500086";
		// The body is length-prefixed by PackageUtil.pack and placed behind the same header that
		// PerformanceTestExample uses.
		String reply = send("tcpipclient.config.xml", "001044100000" + "00" + PackageUtil.pack(body, 4));
		assertTrue(reply.startsWith("0000110200000"), reply);
		assertTrue(reply.contains("01214帐户类型不存在01019"), reply);
	}

	@Test
	void shundeHostAnswersByTransactionCode() throws Exception {
		// The shunde host picks a canned reply by the transaction code, which makes up the whole
		// request.
		assertEquals("00123456789012", send(SHUNDE, "2020"));
		assertEquals("000008    00004 098765432121", send(SHUNDE, "1020"));
		assertTrue(send(SHUNDE, "1001").startsWith("0074001       45    000000000048102020136186005638"));
	}
}
