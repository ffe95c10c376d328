package com.obmerex.cte.base;

/**
 * A named service of the framework.
 */
public abstract class Service {
	private String name;

	public Service() {
	}

	public Service(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
