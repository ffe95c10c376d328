package com.obmerex.cte.base;

/**
 * One step of an operation; the engine fills its params before it runs.
 */
public abstract class OperationStep {
	private KeyedCollection params = new KeyedCollection();

	public KeyedCollection getParams() {
		return params;
	}
}
