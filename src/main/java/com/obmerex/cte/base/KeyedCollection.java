package com.obmerex.cte.base;

import java.util.Hashtable;

/**
 * Values kept by name. Asking for a name that is not held throws, so callers can fall back to a
 * default.
 */
public class KeyedCollection {
	private Hashtable values = new Hashtable();

	public Object getValueAt(String name) throws CTEException {
		Object value = values.get(name);
		if (value == null) {
			throw new CTEException("No value named " + name);
		}
		return value;
	}

	public void setValueAt(String name, Object value) {
		values.put(name, value);
	}
}
