/*
 * Parses one comma-separated result line of four fields (thread name, iteration, status and
 * milliseconds) and answers RecordFormat queries about it.
 */
package com.obmerex.test.report;

import java.util.StringTokenizer;

public class PerformanceRecordFormat implements RecordFormat {
	String record=null;
	/*
	 * Thread Name:
	 * 当前迭代索引:
	 * 执行结果:
	 * 消耗时间:
	 */
	int THREAD_NAME=0;
	int ITERATION=1;
	int STATUS=2;
	int TIME=3;
	int TOKEN_COUNT=4;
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
		StringTokenizer token=new StringTokenizer(record,",");
		int tokens=token.countTokens();
		// StringTokenizer skips empty fields, so "t_0,,OK,5" counts 3 tokens and is marked
		// invalid; values keeps its earlier contents.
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
		// Case-sensitive exact match; a status field " OK" with a leading space fails.
		if("OK".equals(getStatus()))
			return true;
		return false;
	}
	
}
