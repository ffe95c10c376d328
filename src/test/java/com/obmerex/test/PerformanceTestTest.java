/*
 * Runs PerformanceTest.perfromanceTest with TurnTest and checks the captured log lines, one per
 * iteration, giving thread, index, OK or ERROR, and a number.
 */
package com.obmerex.test;

import static org.junit.jupiter.api.Assertions.*;

import com.obmerex.Hosts;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PerformanceTestTest {
	/** Passes, fails, then throws, in turn. */
	public static class TurnTest extends Testable {
		/**
		 * Static and never reset, so the pass, fail, throw cycle begins with a pass only on first
		 * use in this JVM.
		 */
		static AtomicInteger calls = new AtomicInteger();

		public void init(Hashtable values) {
		}

		public boolean test() {
			int call = calls.getAndIncrement() % 3;
			if (call == 2) {
				throw new IllegalStateException("third call");
			}
			return call == 0;
		}
	}

	@Test
	void eachIterationIsLoggedWithItsResult() throws Exception {
		// perfromanceTest returns two seconds after starting the thread, long after it ends.
		String out = Hosts.capture(() -> PerformanceTest.perfromanceTest(new String[] { "1", "3", "0", "false" },
				TurnTest.class, PerformanceTest.class));
		// Call 0 logs OK; a false result and a thrown exception both log ERROR.
		assertTrue(out.matches("(?s)t_0,0,OK,\\d+\nt_0,1,ERROR,\\d+\n.*t_0,2,ERROR,\\d+\n"), out);
	}
}
