/*
 * Checked exception for framework failures, carrying only a message.
 */
package com.obmerex.cte.base;

public class CTEException extends Exception {
	public CTEException(String message) {
		super(message);
	}
}
