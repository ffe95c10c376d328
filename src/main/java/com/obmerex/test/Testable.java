/*
 * Base for test cases: init gets settings, test reports success, trace prints only when debugging.
 */
package com.obmerex.test;

import java.util.Hashtable;

public abstract class Testable {
	boolean stop=false;
	public abstract  void init(Hashtable values);
	public abstract  boolean test();
	public void trace(String string) {
		try {
			if(Settings.debugAble)
				System.out.println(string);
		} catch (Exception e) {
		}
		
	}
	
	
}
