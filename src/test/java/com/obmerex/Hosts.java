package com.obmerex;

import com.obmerex.simulate.dummyhost.Server;
import com.obmerex.simulate.dummyhost.SilverServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shipped configs on free ports: each shipped port is moved to one free port, the same in host
 * and client files, and each host file is started once.
 */
public final class Hosts {
	private static final Pattern PORT = Pattern.compile("port=\"(\\d+)\"");
	private static final Map<String, String> PORTS = new HashMap<>();
	private static final Map<String, String> STARTED = new HashMap<>();

	public interface Action {
		void run() throws Exception;
	}

	/** The shipped file copied to a temporary one with its ports moved. */
	public static synchronized String copy(String shipped) throws IOException {
		Matcher m = PORT.matcher(Files.readString(Path.of(shipped)));
		StringBuilder xml = new StringBuilder();
		while (m.find()) {
			m.appendReplacement(xml, "port=\"" + PORTS.computeIfAbsent(m.group(1), p -> String.valueOf(freePort())) + "\"");
		}
		m.appendTail(xml);
		Path copy = Files.createTempFile("config", ".xml");
		copy.toFile().deleteOnExit();
		return Files.writeString(copy, xml).toString();
	}

	/** Starts Server and SilverServer from a copy of the shipped host file, once, and waits for them. */
	public static synchronized void start(String shipped) throws Exception {
		if (STARTED.containsKey(shipped)) {
			return;
		}
		String cfg = copy(shipped);
		new Server(cfg).start(cfg);
		new SilverServer(cfg).start(cfg);
		Matcher m = PORT.matcher(Files.readString(Path.of(cfg)));
		while (m.find()) {
			awaitListening(Integer.parseInt(m.group(1)));
		}
		STARTED.put(shipped, cfg);
	}

	private static void awaitListening(int port) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("Nothing listens on " + port);
	}

	public static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** What the action prints to System.out, from any thread, while it runs. */
	public static String capture(Action action) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			action.run();
		} finally {
			System.setOut(old);
		}
		return text.toString();
	}
}
