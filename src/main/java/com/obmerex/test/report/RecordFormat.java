/*
 * Contract for one log line: setRecord parses it, then the getters describe it.
 */
package com.obmerex.test.report;

public interface RecordFormat {
	public void setRecord(String record);
	
	public long getTime();
	public String getThreadName();
	public long getIteration();
	public String getStatus();
	
	public boolean isValid();
	public boolean isSuccess();
}
