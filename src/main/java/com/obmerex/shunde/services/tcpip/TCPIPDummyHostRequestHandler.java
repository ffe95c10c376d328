/*
 * Simulates a host over TCP, answering each incoming message with a canned reply chosen by its
 * first four bytes. processInput hands the framework one read's worth of bytes, and
 * processNewPackage passes them to doTCPIP. doTCPIP extracts the code and calls reply, which
 * writes straight to the output stream; nothing is returned to the caller. Errors are printed to
 * standard output and swallowed, and trace output appears only when Settings.debugAble is set.
 * genSeqNo and main draw numbers from the static counter table of GenTransactionNumber.
 */
package com.obmerex.shunde.services.tcpip;

import com.obmerex.cte.services.tcpip.InputProcessor;
import com.obmerex.cte.services.tcpip.PackageProcessor;
import com.obmerex.ctp.operations.opsteps.GenTransactionNumber;
import com.obmerex.simulate.dummyhost.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class TCPIPDummyHostRequestHandler implements PackageProcessor, InputProcessor {

	final static int BUFF_LENGTH = 1000;


	/**
	 * Overwritten at class load by the static block below with the current date formatted
	 * yyyyMMdd.
	 */
	static String TRAN_DATE = "20050413";
	static {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		TRAN_DATE = format.format(cal.getTime());
	}

	final static int HEAD_LENGTH = 18;
	final static int PKG_LENGTH = 4;

	final static int PKG_LENGTH_BEGIN = 14;

	String tranCodeName = "busiNo";
	final static int TRANSCODE_BEGIN = 0;
	final static int TRANSCODE_LENGTH = 4;

	private final static int TRANSDATE_BEGIN = 13;
	private final static int TRANSDATE_LENGTH = 10;

	private final static int TRANSDATA_BEGIN = HEAD_LENGTH + 6;


	/**
	 * Its counters are shared with every other GenTransactionNumber user, since the table is
	 * static.
	 */
	GenTransactionNumber genTranNum = new GenTransactionNumber();

	/**
	 * Always returns null because doTCPIP has already written the reply to out. Any exception,
	 * such as the one from a message shorter than four bytes, is printed and dropped.
	 */
	public byte[] processNewPackage(byte[] msg, OutputStream out) {
		try {
			doTCPIP(msg, out);
		} catch (Exception e) {
			System.out.println("processNewPackage doTCPIP() exception : = " + e);
		}
		return null;
	}

	public byte[] processInput(InputStream in) throws IOException {
		byte[] buf = new byte[BUFF_LENGTH];
		// One read of at most BUFF_LENGTH bytes, so a longer message arrives in pieces. At end of
		// stream null is returned.
		int readLen = in.read(buf, 0, BUFF_LENGTH);
		if (readLen == -1) {
			return null;
		}
		byte[] reqData = new byte[readLen];
		System.arraycopy(buf, 0, reqData, 0, readLen);
		return reqData;
	}

	public byte[] wrapeMessagePackage(byte[] msg) {
		return msg;
	}

	/**
	 * Keeps reading until len bytes arrive, the stream returns 0 or -1, or read throws. It returns
	 * the count actually read, which can be less than len.
	 */
	private int readBytes(InputStream in, byte[] buf, int offset, int len) throws IOException {
		int readLen = 0;
		while (readLen < len) {
			int ll = 0;
			try {
				ll = in.read(buf, offset + readLen, len - readLen);
				if (ll == 0 || ll == -1)
					break;
			} catch (IOException ie) {
				break;
			}
			readLen += ll;
		}

		return readLen;
	}

	

	public void doTCPIP(byte[] rcvMsg, OutputStream out) throws Exception {
		trace("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
		trace("TCPIPDummyHostRequestHandler is handling  msg ：" + new String(rcvMsg));
		
		
		String transCode = getTranData(rcvMsg, TRANSCODE_BEGIN, TRANSCODE_LENGTH);
		if (Settings.debugAble) {
			trace("tranCode:" + transCode);
			trace("recvDatas:\n" + new String(rcvMsg) + "\n");
		}
		try {
			reply(transCode, out);
		} catch (Exception e) {
			trace(e.toString());
		}

	}
	
	/**
	 * Walks fields laid out as a 3-byte name, a 2-digit decimal length and that many value bytes.
	 * It returns the first value whose name matches, or "" when none does. Example: bytes
	 * "ABC03xyz" starting at begin give name "ABC", length 3 and value "xyz".
	 */
	private String getTranData(byte[] rcvMsg, int transdata_begin, String dataName) {
		int index = transdata_begin;
		while (index < rcvMsg.length) {
			String name = new String(rcvMsg, index, 3);
			index += 3;
			int dataLen = Integer.parseInt(new String(rcvMsg, index, 2));
			index += 2;

			String value = "";
			if (dataLen > 0) {
				value = new String(rcvMsg, index, dataLen);
				index += dataLen;
			}
			if (name.equals(dataName))
				return value;
		}
		return "";
	}

	/**
	 * Uses the same field layout as getTranData but collects every field. A repeated name keeps
	 * only its last value, because Hashtable.put replaces.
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

	/**
	 * Code 1001 gets two replies, each written and flushed in turn, so the peer may receive them
	 * as one stream. Codes 2020 and 1020 get their own replies, and any other code gets the
	 * default. getBytes uses the platform charset, so the byte length of the 1001 replies, which
	 * hold non-ASCII text, depends on it.
	 */
	private void reply(String transCode, OutputStream out) {
		
		String result = "";
		
		if ("1001".equals(transCode)) {
			result = "0074001       45    00000000004810202013618600563897一本通13618600563898缴费通" ;
			String result1 ="0074001       45    00000000004800202013618600563897一本通13618600563898缴费通" ;
			
			trace("########################################## ");
			trace("TCPIPDummyHostRequestHandler reply MSG = " + result);
			try {
				out.write(result.getBytes());
				out.flush();
							
				out.write(result1.getBytes());
				out.flush();
			} catch (IOException e) {
				trace("reply exception with transCode :" + transCode + " ***  " + e);
			}
			return;
		}else if("2020".equals(transCode)) {
			result = "00123456789012";
		}else if("1020".equals(transCode)) {
			result = "000008    00004 098765432121";
		}else {
			result = "008       4     0000083885326223228800001294    000000388532000000388532";
		}

		trace("########################################## ");
		trace("TCPIPDummyHostRequestHandler reply MSG = " + result);
		try {
			out.write(result.getBytes());
			out.flush();
		} catch (IOException e) {
			trace("reply exception with transCode :" + transCode + " ***  " + e);
		}

	}

	/**
	 * Counts from 0 to 99999999 by 1 and then wraps to 0. Each value is left-padded with zeros to
	 * 19 digits and prefixed with "01019", so the first call returns "01019" followed by nineteen
	 * zeros.
	 */
	private String genSeqNo() {
		long value = genTranNum.genTransactionNumber(GenTransactionNumber.DEFAULT_SEQ_ID, 0, 99999999, 1);
		String fmtValue = genTranNum.format(value, "0", "right", 19);

		return "01019" + fmtValue;
	}

	private void trace(String string) {
		//used by debugger , fell free to use trace() to show debugger messages
		//Used for debugging ...
		try {
			if (Settings.debugAble) {
				System.out.println(string);
			}
		} catch (Exception e) {
		}
	}

	private void log(String acctNo, String amount, String seqNo, String refNo) {
		System.out.println(System.currentTimeMillis() + ":" + acctNo + ":" + amount + "," + seqNo + "," + refNo);
	}

	/**
	 * tranFieldName is not used. The code is always the first four characters, and a shorter
	 * message throws.
	 */
	private String getTranCode(String tranFieldName, String message) {
		String tranCode = message.substring(0, 4);
		return tranCode;
	}

	/**
	 * In a fresh JVM this prints three numbers whose last digits are 0, 1 and 2.
	 */
	public static void main(String[] args) {
		TCPIPDummyHostRequestHandler handler = new TCPIPDummyHostRequestHandler();
		System.out.println(handler.genSeqNo());
		System.out.println(handler.genSeqNo());
		System.out.println(handler.genSeqNo());
	}

}
