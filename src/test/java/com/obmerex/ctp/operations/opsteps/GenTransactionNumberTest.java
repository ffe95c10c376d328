/*
 * Tests the step that writes the next number of a named sequence, padded and aligned as its params
 * say, into the operation field named by tranNumFieldName, and the failure it reports when that
 * name is missing.
 */
package com.obmerex.ctp.operations.opsteps;

import static org.junit.jupiter.api.Assertions.*;

import com.obmerex.cte.base.CTEOperation;
import com.obmerex.cte.base.Settings;
import com.obmerex.cte.base.TranFailException;

import org.junit.jupiter.api.Test;

class GenTransactionNumberTest {

	/**
	 * Stores the operation's language in the field named by the CTPKey.international setting, as
	 * the engine would.
	 */
	private static CTEOperation operation() throws Exception {
		CTEOperation operation = new CTEOperation();
		operation.setValueAt((String) Settings.getSettings().getValueAt("CTPKey.international"), "zh_CN");
		return operation;
	}

	@Test
	void setsConsecutivePaddedNumbersFromItsParams() throws Exception {
		GenTransactionNumber step = new GenTransactionNumber();
		step.getParams().setValueAt("tranNumFieldName", "tranNum");
		step.getParams().setValueAt("seqId", "padded");
		step.getParams().setValueAt("padChar", "0");
		step.getParams().setValueAt("fixLength", "8");
		step.getParams().setValueAt("min", "5");
		step.getParams().setValueAt("step", "3");
		// From 5 by 3 with max 9: first 5, then 8; then 11 passes 9, so the sequence wraps back to
		// min.
		step.getParams().setValueAt("max", "9");
		CTEOperation operation = operation();
		assertEquals(0, step.execute(operation));
		assertEquals("00000005", operation.getValueAt("tranNum"));
		assertEquals(0, step.execute(operation));
		assertEquals("00000008", operation.getValueAt("tranNum"));
		assertEquals(0, step.execute(operation));
		assertEquals("00000005", operation.getValueAt("tranNum"));

		// A new seqId starts its own sequence at min 5, and left align puts the padding after the
		// number: 5***.
		step.getParams().setValueAt("seqId", "left");
		step.getParams().setValueAt("align", "left");
		step.getParams().setValueAt("padChar", "*");
		step.getParams().setValueAt("fixLength", "4");
		assertEquals(0, step.execute(operation));
		assertEquals("5***", operation.getValueAt("tranNum"));
	}

	@Test
	void paramsThatAreMissingOrNotNumbersTakeTheirDefaults() throws Exception {
		GenTransactionNumber step = new GenTransactionNumber();
		step.getParams().setValueAt("tranNumFieldName", "tranNum");
		step.getParams().setValueAt("seqId", "defaults");
		// With no min the sequence starts at 0, the non-numeric step falls back to 1, and no
		// fixLength means no padding.
		step.getParams().setValueAt("step", "many");
		CTEOperation operation = operation();
		step.execute(operation);
		assertEquals("0", operation.getValueAt("tranNum"));
		step.execute(operation);
		assertEquals("1", operation.getValueAt("tranNum"));
	}

	@Test
	void aStepWithoutTranNumFieldNameReturnsOneAndLeavesTheFailure() throws Exception {
		CTEOperation operation = operation();
		// The failure is not thrown: execute returns 1 and leaves a TranFailException coded
		// GenTransactionNumber001 under CTEException.
		assertEquals(1, new GenTransactionNumber().execute(operation));
		TranFailException failure = (TranFailException) operation.getValueAt("CTEException");
		assertTrue(failure.getMessage().startsWith("GenTransactionNumber001"), failure.getMessage());
	}
}
