import com.obmerex.cte.services.tcpip.TCPIPDualCommService;
import com.obmerex.simulate.util.PackageUtil;
import com.obmerex.simulate.util.XMLReader;
import com.obmerex.test.PerformanceTest;
import com.obmerex.test.Testable;

import java.util.Hashtable;

/**
 * Example caller of PerformanceTest: each test() sends Client's balance request to the simulate
 * dummy host through TCPIPDualCommService, configured from the file that the client.config
 * property names (tcpipclient.config.xml by default).
 */
public class PerformanceTestExample extends Testable {
	private TCPIPDualCommService service = new TCPIPDualCommService();

	public static void main(String[] args) throws Exception {
		PerformanceTest.perfromanceTest(args, PerformanceTestExample.class, PerformanceTest.class);
	}

	public void init(Hashtable values) {
		Object cfg = values.get("client.config");
		try {
			XMLReader reader = new XMLReader(cfg == null ? "tcpipclient.config.xml" : (String) cfg);
			service.initializeFrom(reader.getNode("TCPIPDualCommService"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean test() {
		String msg = "111000" + "061010" + "00413105655" + "I" + "130" + "08P9090#011"
				+ "32055688815509440470513042020114820440014705130503135260900251";
		try {
			String reply = new String(service.sendAndWait(("001044100000" + "00" + PackageUtil.pack(msg, 4)).getBytes(), 5000));
			trace(reply);
			return reply.startsWith("0000000000000");
		} catch (Exception e) {
			trace(e.toString());
			return false;
		}
	}
}
