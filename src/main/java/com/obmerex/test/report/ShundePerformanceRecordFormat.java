/*
 * Parses a pipe-separated line of six fields, reading status from the first, thread name from the
 * third and milliseconds from the sixth.
 */
package com.obmerex.test.report;

import java.util.StringTokenizer;

public class ShundePerformanceRecordFormat implements RecordFormat {
	String record=null;
	/*
	 * Thread Name:
	 * 当前迭代索引:
	 * 执行结果:
	 * 消耗时间:
	 */
	int THREAD_NAME=2;
	/**
	 * No field holds an iteration, and index -1 sends getIteration into its catch, so it always
	 * returns 0.
	 */
	int ITERATION=-1;
	int STATUS=0;
	int TIME=5;
	int TOKEN_COUNT=6;
	private boolean valid=true;
	private String[] values;
	public long getTime() {
		if(isValid()){
			try {
				return Long.parseLong(values[TIME].trim());
			}catch (Exception e) {
				
			}
		}
		return 0;
	}

	public void setRecord(String record) {
		this.record=record;
		// StringTokenizer skips empty fields, which changes the token count and makes the line
		// invalid.
		StringTokenizer token=new StringTokenizer(record,"|");
		int tokens=token.countTokens();
		if(tokens!=TOKEN_COUNT){
			valid=false;
			return ;
		}
		values=new String[tokens];
		int index=0;
		while(token.hasMoreTokens()){
			values[index]=token.nextToken();
			index++;
		}
		valid=true;
	}

	public String getThreadName() {
		return values[THREAD_NAME];
	}

	public long getIteration() {
		try{
			return Long.parseLong(values[ITERATION].trim());
		}catch (Exception e) {
			return 0;
		}
	}

	public String getStatus() {
		return values[STATUS];
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isSuccess() {
		// Success means the status field is exactly "0000".
		if(getStatus()!=null && getStatus().equals("0000"))
			return true;
		return false;
	}
	
	
}
