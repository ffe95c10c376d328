package com.obmerex.cte.services.tcpip;

import com.obmerex.cte.base.Service;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Server side of the dual communication service: listens on a port and gives each package to the
 * configured handler.
 */
public class TCPIPDualServerCommService extends Service {
	int port = 1888;
	boolean keepAlive = true;
	InputProcessor inputProcessor = null;
	ServerPackageProcessor packageProcessor = null;

	public TCPIPDualServerCommService() {
	}

	/**
	 * Reads id, port, keepAlive, inputProcessor and packageProcessor (the handler class) from the
	 * tag, then starts listening. A class that cannot be made throws IllegalArgumentException.
	 */
	public Object initializeFrom(Node aTag) {
		NamedNodeMap attrs = aTag.getAttributes();
		for (int i = 0; i < attrs.getLength(); ++i) {
			Node att = attrs.item(i);
			String value = att.getNodeValue();
			if (att.getNodeName().equals("id")) {
				this.setName(value);
			} else if (att.getNodeName().equals("port")) {
				port = Integer.parseInt(value);
			} else if (att.getNodeName().equals("keepAlive")) {
				keepAlive = value.equalsIgnoreCase("true");
			} else if (att.getNodeName().equals("inputProcessor")) {
				inputProcessor = (InputProcessor) newInstance(value);
			} else if (att.getNodeName().equals("packageProcessor")) {
				packageProcessor = (ServerPackageProcessor) newInstance(value);
			}
		}
		new ListenThread(port, inputProcessor, packageProcessor, keepAlive);
		return this;
	}

	private static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot make " + className, e);
		}
	}
}
