package com.obmerex.cte.base;

/**
 * A failed transaction step: error code, where it failed, the message, the detail (for instance
 * a stack trace) and the operation's language.
 */
public class TranFailException extends CTEException {
	public TranFailException(String errorCode, String location, String message, String detail,
			String international) {
		super(errorCode + " " + location + ": " + message + " [" + international + "]\n" + detail);
	}
}
