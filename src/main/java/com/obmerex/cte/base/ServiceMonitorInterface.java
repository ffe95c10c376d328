package com.obmerex.cte.base;

import java.util.Hashtable;
import java.util.Vector;

/**
 * What a service monitor asks of a service: its status rows, and commands that change its
 * settings.
 */
public interface ServiceMonitorInterface {
	public Vector getServiceStatus();

	public String executeCommand(Hashtable hParams);
}
