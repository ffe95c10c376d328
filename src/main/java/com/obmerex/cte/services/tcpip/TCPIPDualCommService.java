/*
 * Client-side service that sends a request to one host and waits for the reply over HostConnection
 * objects. When keepAlive is true, connections are pooled up to maxConnections: getHostConnection
 * hands out an idle one or opens a new one, and sendAndWait returns it and calls notifyAll so a
 * waiting caller can retry. Otherwise each call opens its own connection and closes it after the
 * reply. Settings come from an XML tag, the setters or executeCommand, and getServiceStatus
 * reports them with live counters as HTML table rows.
 */
package com.obmerex.cte.services.tcpip;

import com.obmerex.cte.base.CTEException;
import com.obmerex.cte.base.Service;
import com.obmerex.cte.base.ServiceMonitorInterface;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TCPIPDualCommService extends Service implements ServiceMonitorInterface {
	/**
	 * totalTrx counts every sendAndWait call and inProcessingTrx those still running; both change
	 * only under this object's lock.
	 */
	private int totalTrx=0, inProcessingTrx=0;
	public void setPort(int port) {
		this.port = port;
	}


	int maxConnections = 1;
	Vector connections = new Vector(10);
	String hostAddr = "127.0.0.1";
	int port = 1888;
	boolean keepAlive = true;
	InputProcessor inputProcessor = null;
	private SocketClosedListener socketClosedListener = null;

	public TCPIPDualCommService() {
	}

	public TCPIPDualCommService(String name) throws IOException {
		super(name);
	}

	/**
	 * Marks the returned connection in use, and the caller must clear that flag, as sendAndWait
	 * does. Without keepAlive, a new connection is made on every call and the pool is untouched.
	 */
	private synchronized HostConnection getHostConnection() throws Exception {
		int count = 0;
		if (keepAlive == false) {
			HostConnection connection = new HostConnection(hostAddr,
					port, inputProcessor, keepAlive);
			connection.setInUse(true);
			return connection;
		}

		do {
			for (int i = 0; i < connections.size(); i++) {
				HostConnection connection = (HostConnection) connections.
					elementAt(
					i);
				if (connection.isInUse() == true) {
					continue;
				}
				connection.setInUse(true);
				return connection;
			}

			if (connections.size() < maxConnections) {
				HostConnection connection = new HostConnection(hostAddr,
						port, inputProcessor, true);
				connection.setInUse(true);
				connections.addElement(connection);
				return connection;
			}

			// With a full pool, each round waits up to 1 second, and the wait releases this
			// method's lock so sendAndWait can free a connection and notify. The eleventh round
			// throws, so a caller gives up after about ten waits.
			count++;

			if (count > 10) {
				System.out.println(
						"failed to apply for TCP/IP connection to " +
						hostAddr +
						"May be you should increase the paramater maxConnection !");
				throw new Exception("failed to apply for connection! ");
			} else {
				try {
					wait(1000);
				} catch (Exception ex) {
				}
			}
		} while (true);
	}

	/**
	 * Host and port are reset to defaults so that attributes missing from the tag do not keep
	 * earlier values; maxConnections and keepAlive are not reset. A non-numeric port or
	 * maxConnects throws NumberFormatException. A class that cannot be loaded is reported and
	 * leaves inputProcessor unchanged.
	 */
	public Object initializeFrom(Node aTag) {
		hostAddr = "127.0.0.1";
		port = 1888;
		NamedNodeMap attrs = aTag.getAttributes();
		for (int i = 0; i < attrs.getLength(); ++i) {
			Node att = attrs.item(i);
			if (att.getNodeName().equals("id")) {
				this.setName(att.getNodeValue());
			} else if (att.getNodeName().equals("hostName")) {
				hostAddr = att.getNodeValue();
			} else if (att.getNodeName().equals("port")) {
				port = Integer.parseInt(att.getNodeValue());
			} else if (att.getNodeName().equals("maxConnects")) {
				maxConnections = Integer.parseInt(att.getNodeValue());
			} else if (att.getNodeName().equals("keepAlive")) {
				String val = att.getNodeValue();
				// Any value other than true, in any case, turns pooling off.
				keepAlive = (val.compareToIgnoreCase("true") == 0);
			} else if (att.getNodeName().equals("inputProcessor")) {
				try {
					String className = att.getNodeValue();
					inputProcessor = (InputProcessor) Class.forName(className).
						newInstance();
				} catch (Exception ex) {
					System.out.println("Cannot make inputProcessor " + att.getNodeValue() + ": " + ex);
				}
			}
		}
		return this;
	}

	public byte[] sendAndWait(byte[] msg, long timeOut) throws IOException,Exception {

		HostConnection connection = null;
		synchronized(this){
			totalTrx++;
			inProcessingTrx++;
		}

		byte[] retMsg;

		try {
			connection = getHostConnection();
			retMsg = connection.sendAndWait(msg, timeOut);

			if (keepAlive == true) {
				connection.setInUse(false);
			} else {
				connection.close();
			}
			return retMsg;
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Because this runs in finally, the connection goes back to the pool even after a
			// failed exchange, and callers waiting in getHostConnection are woken.
			if (connection != null && keepAlive == true) {
				connection.setInUse(false);
				synchronized (this) {
					this.notifyAll();
				}
			}
			synchronized(this){
				inProcessingTrx--;
			}
		}
	}

	/**
	 * Only pooled connections are closed; those made without keepAlive are closed by sendAndWait
	 * after their reply.
	 */
	public void terminate() throws CTEException {
		for (int i = 0; i < connections.size(); i++) {
			HostConnection connection = (HostConnection) connections.
				elementAt(i);
			connection.close();
		}
	}

	public String getHostURL() {
		return hostAddr + ":" + port;
	}

	public void setHostAddr(String hostIP) {
		if (hostIP == null) {
			return;
		}
		hostAddr = hostIP;
	}

	/**
	 * builds the status table rows of the service
	 * @return Vector - one element, the HTML table rows
	 */
	public Vector getServiceStatus() {

		StringBuffer bufer = new StringBuffer();

		//hostAddr
		bufer.append("<tr><td>hostAddr</td>");
		bufer.append("<td>" + this.getHostURL() + "</td></tr>");

		//keep alive
		bufer.append("<tr><td>keepAlive</td>");
		bufer.append("<td><input type=text name=keepAlive readOnly value=" +
								 this.keepAlive + " id=markFLD></td></tr>");

		//maxConnections
		bufer.append("<tr><td>maxConnections</td>");
		bufer.append("<td><input type=text name=maxConnections readOnly value=" +
								 this.maxConnections + " id=markFLD></td></tr>");

		//curConnections
		bufer.append("<tr><td>curConnections</td>");
		bufer.append("<td>" + this.connections.size() + "</td></tr>");

		//inUsing  okConnections
		int okCons = 0, inUsedCons = 0;
		// A connection can count as both in use and ok.
		for (int i = 0; i < connections.size(); i++) {
			HostConnection con = (HostConnection) connections.elementAt(i);
			if (con.isInUse() == true) {
				inUsedCons++;
			}
			if (con.isConnectionOk() == true) {
				okCons++;
			}
		}
		bufer.append("<tr><td>inUsing</td>");
		bufer.append("<td>" + inUsedCons + "</td></tr>");
		bufer.append("<tr><td>okConnections</td>");
		bufer.append("<td>" + okCons + "</td></tr>");

		bufer.append("<tr><td>totalTrx</td>");
		bufer.append("<td>" + totalTrx + "</td></tr>");

		bufer.append("<tr><td>inprocessingTrx</td>");
		bufer.append("<td>" + inProcessingTrx + "</td></tr>");

		Vector status = new Vector(1);
		status.addElement(bufer.toString());
		return status;
	}

	public String executeCommand(Hashtable hParams) {
		// Both parameters are required: a missing maxConnections makes parseInt throw
		// NumberFormatException, and a missing keepAlive throws NullPointerException. keepAlive is
		// matched case-sensitively here, unlike in initializeFrom. Lowering maxConnections closes
		// nothing: existing pooled connections stay usable and only new ones are refused.
		maxConnections = Integer.parseInt( (String) hParams.get("maxConnections"));
		String tf = (String) hParams.get("keepAlive");
		if (tf.equals("true")) {
			keepAlive = true;
		} else {
			keepAlive = false;
		}
		return "ok";
	}
	/**
	 * The class needs an accessible no-argument constructor; loading or cast failures propagate to
	 * the caller.
	 */
	public void setInputProcessor(String inputProcessorClass) throws Exception{
		this.inputProcessor = (InputProcessor)Class.forName(inputProcessorClass).newInstance();
	}
	public void setInputProcessor(InputProcessor abstractInputProcessor) {
		inputProcessor = abstractInputProcessor;
	}
	public void setMaxConnections(int maxConnections){
		this.maxConnections=maxConnections;
	}
	public void setKeepAlive(boolean keepAlive){
		this.keepAlive=keepAlive;
	}
}
