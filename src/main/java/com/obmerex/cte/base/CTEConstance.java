package com.obmerex.cte.base;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CTEConstance {

	/**
	 * The stack trace of t as printed by printStackTrace.
	 */
	public static String getThrowableStackMsg(Throwable t) {
		StringWriter text = new StringWriter();
		t.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
