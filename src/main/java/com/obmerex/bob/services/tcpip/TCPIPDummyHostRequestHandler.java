/*
 * Acts as a simulated host for TCP/IP requests: processInput takes whatever one read returns, up
 * to BUFF_LENGTH bytes, as a single request, and processNewPackage hands it to doTCPIP, which
 * traces it as text and hex and answers with one fixed byte sequence whatever the request holds.
 * The field parsers, the canned per-code replies and the sequence generator share one field
 * layout: a three-character name, a two-digit decimal length, then that many characters of value.
 * Tracing reaches standard output only while Settings.debugAble is set.
 */
package com.obmerex.bob.services.tcpip;

import com.obmerex.cte.services.tcpip.InputProcessor;
import com.obmerex.cte.services.tcpip.PackageProcessor;
import com.obmerex.ctp.operations.opsteps.GenTransactionNumber;
import com.obmerex.simulate.dummyhost.Settings;
import com.obmerex.util.ByteNumberConvertor;
import com.obmerex.util.charset.Encode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class TCPIPDummyHostRequestHandler implements PackageProcessor ,InputProcessor {
	// 读取缓冲区长度
	static final int BUFF_LENGTH = 1000;

	static String TRAN_DATE ; 
	static {
		// The literal is replaced at once by the date the class is loaded, as yyyyMMdd, so a
		// process that runs past midnight keeps the load-day value.
		TRAN_DATE ="20050413"; 
		java.util.Calendar cal=java.util.Calendar.getInstance();
		SimpleDateFormat format= new java.text.SimpleDateFormat("yyyyMMdd");
		TRAN_DATE=format.format(cal.getTime());
	}

	// 整包头长度
	static final int HEAD_LENGTH = 18; 

	// 报文长度位置、长度
	static final int PKG_LENGTH = 4; 
	static final int PKG_LENGTH_BEGIN = 14; 

	// 交易码位置、长度
	static final int TRANSCODE_BEGIN = 00; 
	static final int TRANSCODE_LENGTH = 4; 
	String tranCodeName = "busiNo"; 

	// 交易日期位置、长度
	private static final int TRANSDATE_BEGIN = 13; 
	private static final int TRANSDATE_LENGTH = 10;

	// 交易体开始位置（即第一笔交易内容位置）
	private static final int TRANSDATA_BEGIN = 24;

	// 通用交易流水产生器
	GenTransactionNumber genTranNum = new GenTransactionNumber();


	public byte[] processNewPackage(byte[] msg, java.io.OutputStream out) {
		try {
			doTCPIP(msg, out);
		} catch (Exception e) {
			// Any exception from doTCPIP is printed and dropped.
			System.out.println("processNewPackage doTCPIP() exception : = "+ e);
		}

		// Returns null in every case, since doTCPIP writes its reply straight to out.
		return null;
	}
	
	public byte[] processInput(java.io.InputStream in) throws IOException  {
		// A single read takes whatever has arrived: a request longer than the buffer or split
		// across segments comes back in pieces, and two requests sent together come back as one.
		byte[] bLen = new byte[BUFF_LENGTH];
		 //读取请求数据
	    int readLen =  in.read(bLen,0,BUFF_LENGTH);
	    // End of stream gives null rather than an empty array.
	    if (readLen == -1) {
	    	return null;
	    }
	    // Trims the buffer so the caller gets exactly the bytes read.
	    byte[] reqData = new byte[readLen];
		System.arraycopy(bLen, 0, reqData, 0, readLen);
		return reqData;
	}
	
	public byte[] wrapeMessagePackage(byte[] msg) {
		return msg;
	}

	/**
	 * Fills buf from offset until len bytes arrive, a read returns 0 or end of stream, or a read
	 * throws; the IOException is swallowed, so a count below len is the only sign of a short read.
	 */
	private int readBytes(java.io.InputStream in, byte[] buf, int offset,int len) throws IOException {
		int readLen = 0;
		while (readLen < len) {

			try {
				int ll = in.read(buf, offset + readLen, len - readLen);
				if (ll == 0 || ll == -1)
					break;
				readLen += ll;
			} catch (java.io.IOException e) {
				break;
			}
		}
		return readLen;
	}

	// 处理当前交易（即一个交易）内容
	public void doTCPIP(byte[] rcvMsg, java.io.OutputStream out)
			throws Exception {
		trace("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
		trace("TCPIPDummyHostRequestHandler is handling  msg ："
				+ new String(rcvMsg));
		trace("Hex ："+"\n"+Encode.toHexString(rcvMsg));
		// The reply bytes are fixed and do not depend on rcvMsg.
		byte[] bresult= ByteNumberConvertor.hexStringToByte("F03030303430303030");
		// Printed whether or not debugging is on, unlike the trace calls.
		System.out.println(Encode.toHexString(bresult));
		
		try {
			// A failed write is only traced, and doTCPIP still returns normally.
			out.write(bresult, 0, bresult.length);
			out.flush();
		} catch (IOException e) {
			trace("reply exception:" + e);
		}

	}

	/**
	 * Returns the first value whose name equals dataName, or "" once the index reaches the end.
	 * Example: at index 24 the bytes ABC05hello give name ABC, length 5, value hello, and the next
	 * field starts at 34. A non-digit length throws NumberFormatException.
	 */
	private String getTranData(byte[] rcvMsg, int transdata_begin,
			String dataName) {
		int index = transdata_begin;
		while (true) {
			if (index >= rcvMsg.length) {
				return "";
			}
			String name = new String(rcvMsg, index, 3);

			index += 3;
			int dataLen = Integer.parseInt(new String(rcvMsg, index, 2));
			index += 2;
			String value = "";
			if (dataLen > 0) {
				value = new String(rcvMsg, index, dataLen);
				index += dataLen;
			}
			if (name.equals(dataName)) {
				return value;
			}
		}
	}

	/**
	 * Collects every field into the table; a repeated name keeps its last value, and the walk only
	 * finishes without throwing when the last field ends exactly at the array's end.
	 */
	private Hashtable parseMsg(byte[] rcvMsg, int transdata_begin) {
		Hashtable transDatas = new Hashtable();
		int index = transdata_begin;
		while (index < rcvMsg.length) {
			String dataName = new String(rcvMsg, index, 3);
			index += 3;
			int dataLen = Integer.parseInt(new String(rcvMsg, index, 2));
			index += 2;
			String data = "";
			if (dataLen > 0) {
				data = new String(rcvMsg, index, dataLen);
				index += dataLen;
			}
			transDatas.put(dataName, data);

		}
		return transDatas;
	}

	private String getTranData(byte[] rcvMsg, int begin, int length) {
		return new String(rcvMsg, begin, length);
	}

	private void reply(String transCode, java.io.OutputStream out) {
		String result = "";
		// Code 1001 writes two canned answers back to back, flushing after each, and returns
		// before the shared write below.
		if ("1001".equals(transCode)) {
			result = "001       45    00000000004810202013900000000897一本通13900000000898缴费通";
			String result1 = "001       45    00000000004800202013900000000897一本通13900000000898缴费通";

			trace("########################################## ");
			trace("TCPIPDummyHostRequestHandler reply MSG = " + result);
			try {
				out.write(result.getBytes());
				out.flush();
				out.write(result1.getBytes());
				out.flush();
				
			} catch (IOException e) {
				trace("reply exception with transCode :" + transCode
						+ " ***  " + e);
			}
			return;
		} else if ("2020".equals(transCode)) {
			result = "00123456789012";
		}else if("1020".equals(transCode)){
			result = "000008    00004 098765432121";
		}
		  else {
			result = "008       4     0000083885326223228800001294    000000388532000000388532";
		}

		trace("########################################## ");
		trace("TCPIPDummyHostRequestHandler reply MSG = " + result);
		try {
			// getBytes uses the platform default charset, so the byte count of answers holding
			// Chinese text depends on it.
			out.write(result.getBytes());
			out.flush();
		} catch (IOException e) {
			trace("reply exception with transCode :" + transCode + " ***  " + e);
		}

	}

	private String genSeqNo() {
		// Takes the next value of the "_default" counter with the arguments 0, 99999999 and 1,
		// then puts 01019 before the formatted value.
		long value = genTranNum.genTransactionNumber("_default", 0, 99999999L,
				1);
		String fmtValue = genTranNum.format(value, "0", "right", 19);
		return "01019" + fmtValue;
	}

	private void trace(String string) {
		try {
			// Any exception while checking the flag or printing is swallowed, so tracing cannot
			// break request handling.
			if (Settings.debugAble)
				System.out.println(string);
		} catch (Exception e) {
		}
	}

	private void log(String acctNo, String amount, String seqNo, String refNo) {

		System.out.println(System.currentTimeMillis() + ":" + acctNo + ":"
				+ amount + "," + seqNo + "," + refNo);
	}

	private String getTranCode(String tranFieldName, String message) {
		// Takes the first four characters and ignores tranFieldName; a message shorter than four
		// characters makes substring throw.
		String tranCode = message.substring(0, 4);
		return tranCode;
	}

	/**
	 * Prints three consecutive sequence numbers from one handler.
	 */
	public static void main(String[] args) {
		TCPIPDummyHostRequestHandler handler = new TCPIPDummyHostRequestHandler();
		System.out.println(handler.genSeqNo());
		System.out.println(handler.genSeqNo());
		System.out.println(handler.genSeqNo());

	}
}
