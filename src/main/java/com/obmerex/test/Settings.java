/*
 * Holds the global debug switch that both trace methods read.
 */
package com.obmerex.test;

public class Settings {
	public static boolean debugAble=false;

}
