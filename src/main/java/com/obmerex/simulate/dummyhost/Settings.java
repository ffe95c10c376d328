/*
 * Debug switch set by the servers' main, read by handler tracing.
 */
package com.obmerex.simulate.dummyhost;

public class Settings {
	public static boolean debugAble = false;
}
