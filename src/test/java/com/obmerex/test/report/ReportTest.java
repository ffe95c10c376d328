/*
 * Writes a log to a temporary file and runs Report.main on it with standard output captured. It
 * then checks the totals, successes and min, max and average times, overall and per thread, for
 * the default and Shunde record formats. It also checks the message for a missing file.
 */
package com.obmerex.test.report;

import static org.junit.jupiter.api.Assertions.*;

import com.obmerex.Hosts;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportTest {
	@TempDir
	Path dir;

	/**
	 * The formatClass system property chooses the record format and is JVM-wide, so clearing it in
	 * finally keeps one test's choice out of the next.
	 */
	private String report(String log, String formatClass) throws Exception {
		Path file = Files.writeString(dir.resolve("run.log"), log);
		if (formatClass != null) {
			System.setProperty("formatClass", formatClass);
		}
		try {
			return Hosts.capture(() -> Report.main(new String[] { file.toString() }));
		} finally {
			System.clearProperty("formatClass");
		}
	}

	@Test
	void sumsUpClientLogsOverallAndPerThread() throws Exception {
		// The header line is not counted; times 10, 30 and 20 give an average of 60/3 = 20.
		String out = report("TCPIP Client service start!\nt_0,0,OK,10\nt_0,1,ERROR,30\nt_1,0,OK,20\n", null);
		assertTrue(out.contains("Count:3\t\tSuccess:2\nminTime:10\nmaxTime:30\navgTime:20\n"), out);
		assertTrue(out.contains("Thread:t_0\nCount:2\t\tSuccess:1\nminTime:10\nmaxTime:30\navgTime:20\n"), out);
		assertTrue(out.contains("Thread:t_1\nCount:1\t\tSuccess:1\nminTime:20\nmaxTime:20\navgTime:20\n"), out);
	}

	@Test
	void sumsUpShundeLogsWithTheirFormat() throws Exception {
		// Only the two 0000 records count as successes, and the malformed last line is skipped, so
		// (100+300+50)/3 = 150.
		String out = report("0000|a|T1|x|y|100\n9999|a|T1|x|y|300\n0000|a|T2|x|y|50\nnot|a|record\n",
				"com.obmerex.test.report.ShundePerformanceRecordFormat");
		assertTrue(out.contains("Count:3\t\tSuccess:2\nminTime:50\nmaxTime:300\navgTime:150\n"), out);
		assertTrue(out.contains("Thread:T1\nCount:2\t\tSuccess:1\nminTime:100\nmaxTime:300\navgTime:200\n"), out);
	}

	@Test
	void aMissingFileIsNamed() throws Exception {
		String missing = dir.resolve("none.log").toString();
		assertEquals("File '" + missing + "' not exists!", Hosts.capture(() -> Report.main(new String[] { missing })));
	}
}
