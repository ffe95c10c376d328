/*
 * Produces the next value of a named in-memory counter and writes it, padded to a fixed width,
 * into a field of the running operation. execute reads its step parameters, falling back to a
 * default whenever reading or parsing one throws. It then asks genTransactionNumber for the number
 * and passes the number through format before storing it. The counters live in one static table
 * shared by all instances, so two steps using the same seqId draw from one sequence. On any
 * failure execute stores a TranFailException under "CTEException" and returns 1 instead of 0.
 */
package com.obmerex.ctp.operations.opsteps;

import com.obmerex.cte.base.CTEConstance;
import com.obmerex.cte.base.CTEOperation;
import com.obmerex.cte.base.OperationStep;
import com.obmerex.cte.base.Settings;
import com.obmerex.cte.base.TranFailException;

import java.util.Hashtable;

public class GenTransactionNumber extends OperationStep {


	/**
	 * Maps a sequence ID to the last number handed out, kept as a decimal string. It is static and
	 * held in memory only, so every sequence starts again at min in a new JVM.
	 */
	private static Hashtable sequenceList = new Hashtable();

	public static final String DEFAULT_SEQ_ID = "_default";



	public GenTransactionNumber() {
		super();
	}



//////////////////////////////////////////////////////////////////////////////////
////操作步骤GenTransactionNumber执行
////参数：  
////		tranNumFieldName：关联字段名称
////		seqId：封装交易号的序列ID，默认"_default"
////		align：对齐方式，默认"right"，可选"right","left"
////		padChar：字符填充，默认" "
////		fixLength：定长，默认0
////       step：默认1
////       min:默认0
////       max:默认Long.MAX_VALUE
////创建设置变量：  
////			关联字段名称，由参数tranNumFieldName在操作CTEOperation中设置值。
////
//////////////////////////////////////////////////////////////////////////////////

	public int execute(CTEOperation operation) throws Exception {
		try {
			String tranNumFieldName = (String) getParams().getValueAt("tranNumFieldName");
			String seqId = "";
			try {
				seqId = (String) getParams().getValueAt("seqId");
			} catch (Exception ee) {
				seqId = GenTransactionNumber.DEFAULT_SEQ_ID;
			}
			String align = "";
			try {
				align = (String) getParams().getValueAt("align");
			} catch (Exception ee) {
				align = "right";
			}
			String padChar = "";
			try {
				padChar = (String) getParams().getValueAt("padChar");
			} catch (Exception ee) {
				padChar = " ";
			}

			int fixLength = 0;
			try {
				// A missing or non-numeric value falls back to 0, which leaves the number
				// unpadded.
				fixLength = Integer.parseInt((String) getParams().getValueAt("fixLength"));
			} catch (Exception ee) {
				fixLength = 0;
			}

			int step = 1;
			try {
				step = Integer.parseInt((String) getParams().getValueAt("step"));
			} catch (Exception ee) {
				step = 1;
			}

			int min = 0;
			try {
				min = Integer.parseInt((String) getParams().getValueAt("min"));
			} catch (Exception ee) {
				min = 0;
			}

			long max = Long.MAX_VALUE;
			try {
				max = Long.parseLong((String) getParams().getValueAt("max"));
			} catch (Exception ee) {
				max = Long.MAX_VALUE;
			}

			long tranNum = genTransactionNumber(seqId, min, max, step);
			operation.setValueAt(tranNumFieldName, format(tranNum, padChar, align, fixLength));

			return 0;
		} catch (Exception e) {
			// The failure record carries the stack text of the cause and a value read from the
			// operation under the key named by the "CTPKey.international" setting.
			operation.setValueAt("CTEException", new TranFailException("GenTransactionNumber001", "GenTransactionNumber.execute()", "Generate Transaction Number Error!", CTEConstance.getThrowableStackMsg(e), (String) operation.getValueAt((String) Settings.getSettings().getValueAt("CTPKey.international"))));
			return 1;
		}
	}


	public String format(long value, String padChar, String align, int fixLength) {
		String result = String.valueOf(value);
		// Example: value 42, padChar "0" and fixLength 5 give count (5-2)/1+1 = 4. "0000" is built
		// and cut to 3 characters, then prepended as "00042" for right alignment or appended as
		// "42000" otherwise. With a one-character pad and a number already fixLength long or
		// longer, count is at most 1 and the value comes back unchanged.
		int count = (fixLength - result.length()) / padChar.length() + 1;

		if (count > 0) {
			String buffer = "";
			for (int i = 0; i < count; ++i) {
				buffer += padChar;
			}
			buffer = buffer.substring(0, fixLength - result.length());
			result = "right".equalsIgnoreCase(align) ? buffer + result : result + buffer;
			return result;
		}
		return result;
	}

	/**
	 * The first call for a seq_id returns min. Each later call returns the stored value plus step,
	 * or min again once that would pass max. The lock makes read, add and store one step across
	 * threads.
	 */
	public long genTransactionNumber(String seq_id, int min, long max, int step) {
		long seq = 0;
		synchronized (sequenceList) {
			if (sequenceList.containsKey(seq_id)) {
				// The stored string is parsed back to a long before step is added.
				seq = Long.parseLong((String) sequenceList.get(seq_id)) + step;
				if (seq > max) {
					seq = min;
				}
			} else {
				seq = min;
			}
			sequenceList.put(seq_id, String.valueOf(seq));
		}
		return seq;
	}

}
