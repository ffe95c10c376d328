/*
 * Simulates a host that uses length-prefixed frames over TCP/IP: processInput reads a four-byte
 * length that counts itself, then the rest of the frame, and returns header plus body for
 * processNewPackage to pass to doTCPIP. doTCPIP takes the transaction code from bytes 17 to 20 and
 * calls reply, which builds a canned answer for code 1055 or a bare two-byte one otherwise,
 * overwrites its first two bytes with its own byte length and writes it to out. Each reply also
 * draws a number from the shared GenTransactionNumber instance, and trace always prints.
 */
package com.obmerex.cebb.services.tcpip;

import com.obmerex.cte.services.tcpip.InputProcessor;
import com.obmerex.cte.services.tcpip.PackageProcessor;
import com.obmerex.ctp.operations.opsteps.GenTransactionNumber;
import com.obmerex.util.ByteNumberConvertor;
import com.obmerex.util.charset.Encode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class TCPIPDummyHostRequestHandler implements PackageProcessor ,InputProcessor {

	static String TRAN_DATE ; 
	static {
		TRAN_DATE ="20050413"; 
		java.util.Calendar cal=java.util.Calendar.getInstance();
		SimpleDateFormat format= new java.text.SimpleDateFormat("yyyyMMdd");
		TRAN_DATE=format.format(cal.getTime());
	}

	// 整包头长度
	static final int HEAD_LENGTH = 4; 

	// 报文长度位置、长度
	static final int PKG_LENGTH = 4; 
	static final int PKG_LENGTH_BEGIN = 0; 

	// 读取报文内容时每次读取的长度
	private static final int READ_CHUNK_LENGTH = 1024;

	// 交易码位置、长度
	static final int TRANSCODE_BEGIN = 17; 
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
			System.out.println("processNewPackage doTCPIP() exception : = "+ e);
		}

		return null;
	}
	
	public byte[] processInput(java.io.InputStream in) throws IOException  {
	    byte[] bLen = new byte[PKG_LENGTH];
	    int readLen = readBytes(in, bLen, 0, PKG_LENGTH);// 读取包长度
	    // When fewer than four bytes arrive, only a warning is printed and the partly filled
	    // header is still converted.
	    if (readLen != PKG_LENGTH)
		System.err.println("Warning Get header length not equals! Required length "
			+ PKG_LENGTH + " but " + readLen);
	    // The byte order is whatever bytes4ToInt uses, and the value counts the whole frame,
	    // header included.
	    int len = ByteNumberConvertor.bytes4ToInt(bLen);
	    // A zero or negative length returns null without reading the body.
	    if (len <= 0) {
	    	System.out.println("can't\tread full package.....should\tread full package\tlength\t:\t\t"
	    			+ len);
	    	return null;
	    }
	    java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
	    // The header stays at the front of the returned array, so later offsets count from the
	    // start of the length field.
	    data.write(bLen, 0, PKG_LENGTH);
	    byte[] chunk = new byte[READ_CHUNK_LENGTH];
	    // Example: a length of 30 leaves 26 body bytes, fetched in one call; a length of 3000
	    // leaves 2996, fetched as 1024, 1024 and 948.
	    int remaining = len - PKG_LENGTH;
	    readLen = 0;
	    // 读取包的剩余内容
	    while (readLen < remaining) {
	    	int n = readBytes(in, chunk, 0, Math.min(chunk.length, remaining - readLen));
	    	// Stops when readBytes gets nothing, so a peer that closes early yields a shorter
	    	// frame plus the warning below.
	    	if (n <= 0)
	    		break;
	    	data.write(chunk, 0, n);
	    	readLen += n;
	    }
	    byte[] buf = data.toByteArray();
	    trace(Encode.toHexString(buf));
	    if (readLen != len - PKG_LENGTH)
		System.err.println("Warning Get data not equals! Required length " + len
			+ " but " + readLen);
	    return buf;
	}
	
	public byte[] wrapeMessagePackage(byte[] msg) {
		return msg;
	}

	/**
	 * Reads until len bytes arrive or a read returns 0 or end of stream; here an IOException goes
	 * on to processInput's caller instead of ending the loop quietly.
	 */
	private int readBytes(java.io.InputStream in, byte[] buf, int offset,
			int len) throws IOException {
		int readLen = 0;
		while (readLen < len) {

			try {
				int ll = in.read(buf, offset + readLen, len - readLen);
				if (ll == 0 || ll == -1)
					break;
				readLen += ll;
			} catch (java.io.IOException e) {
				throw e;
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

		// 取出交易码
		String transCode = getTranData(rcvMsg, TRANSCODE_BEGIN, TRANSCODE_LENGTH);

		// Date and account stay empty, so the 1055 log line prints them as blanks.
		String tranDate = "";
		String accNo = "";

		try {
			reply(transCode, tranDate, accNo, out);
		} catch (Exception e) {
			trace(e.toString());
		}
	}

	/**
	 * Same name, length, value walk as parseMsg, but returns the first match for dataName, or ""
	 * at the end.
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
	 * Collects every field from transdata_begin into the table, a later duplicate name overwriting
	 * the earlier value; a non-numeric length or a field running past the end throws.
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

	private void reply(String transCode, String tranDate, String accNo,
			java.io.OutputStream out) {
		// Any other code gets a reply of the two length bytes alone.
		String result = "00";
		// Drawn on every reply, whatever the code, so the counter advances once per request.
		String seqNo = genSeqNo();
		if ("1055".equals(transCode)) {
			// The 1055 answer is two characters the length later overwrites, the code, 0000, 0 and
			// a pipe-separated record.
			StringBuffer buff = new StringBuffer();
			buff.append("00");
			buff.append(transCode);
			buff.append("0000");
			buff.append("0");
			buff.append("李大伟|12345|54321||||||||||||20030401|||||||||||");
			result = buff.toString();
			// Prints accNo, 0.88, tranDate and seqNo in that order after a timestamp.
			log(accNo, "0.88", tranDate, seqNo);
		}
		  
		// 用包长度覆盖报文前两个字节
		byte[] allBytes = result.getBytes();
		byte[] bLen = ByteNumberConvertor.intToBytes(allBytes.length);
		// result must hold at least two bytes or arraycopy throws; both branches start with 00, so
		// that holds. Which two bytes of the count land here is set by intToBytes.
		System.arraycopy(bLen, 0, allBytes, 0, 2);
		trace("########################################## ");
		trace("TCPIPRequestHandler reply MSG = " + result);
		trace("TCPIPRequestHandler reply Bytes = "  +
				Encode.toHexString(allBytes));
		trace(result);

		try {
			// A failed write is traced and dropped.
			out.write(allBytes);
			out.flush();
		} catch (IOException e) {
			trace("reply exception with transCode :" + transCode + " ***  " + e);
		}

	}

	private String genSeqNo() {
		long value = genTranNum.genTransactionNumber("_default", 0, 99999999L,
				1);
		// Puts 01019 before the counter value formatted by GenTransactionNumber.format with "0",
		// "right" and 19.
		String fmtValue = genTranNum.format(value, "0", "right", 19);
		return "01019" + fmtValue;
	}

	private void trace(String string) {
		// Prints unconditionally; there is no debug switch in this handler.
		System.out.println(string);   
	}

	private void log(String acctNo, String amount, String seqNo, String refNo) {

		System.out.println(System.currentTimeMillis() + ":" + acctNo + ":"
				+ amount + "," + seqNo + "," + refNo);
	}

	private String getTranCode(String tranFieldName, String message) {
		// Same span as TRANSCODE_BEGIN and TRANSCODE_LENGTH; tranFieldName is ignored, and a
		// message shorter than 21 characters makes substring throw.
		String tranCode = message.substring(17, 21);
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
