/*
 * Round-trips one request through the CEBB dummy host handler and the client-side processor,
 * checking that the host's reply carries a length the client reads back.
 */
package com.obmerex.cebb.services.tcpip;

import static org.junit.jupiter.api.Assertions.*;

import com.obmerex.cebb.services.tcpip.client.TCPIPHostCommProcessor;
import com.obmerex.util.ByteNumberConvertor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class CebbLengthHeaderTest {
	// Client4GuangDa's request: a 4-byte length header of 0x3B, transaction 1055 at byte 17.
	static final String REQUEST = "0000003B0320050418083500119951000131303535FFFFFFFF163400FFFFFFCD30000030303038333530303131303130313030313234323035387C";

	@Test
	void hostWritesTheReplyLengthThatTheClientProcessorReadsBack() throws Exception {
		TCPIPDummyHostRequestHandler host = new TCPIPDummyHostRequestHandler();
		byte[] request = host.processInput(new ByteArrayInputStream(ByteNumberConvertor.hexStringToByte(REQUEST)));
		assertEquals(59, request.length);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The host writes its reply straight to out and returns null, so out holds the whole reply
		// as sent.
		assertNull(host.processNewPackage(request, out));
		byte[] wire = out.toByteArray();

		byte[] reply = new TCPIPHostCommProcessor().processInput(new ByteArrayInputStream(wire));
		assertArrayEquals(wire, reply);
		// The first two bytes, least significant first, give the reply's full length, those two
		// bytes included.
		assertEquals(reply.length, ByteNumberConvertor.bytesToInt(new byte[] { reply[0], reply[1] }));
		// The transaction code follows right after that two-byte length.
		assertTrue(new String(reply).startsWith("1055", 2));
		// A reply cut short by the host closing the connection is a failure, not a reply.
		assertThrows(IOException.class, () -> new TCPIPHostCommProcessor()
				.processInput(new ByteArrayInputStream(wire, 0, wire.length - 1)));
	}
}
