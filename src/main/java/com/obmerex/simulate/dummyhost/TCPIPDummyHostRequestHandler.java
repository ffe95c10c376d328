/*
 * Dummy host side of a fixed-layout protocol. processInput reads one message off the socket, and
 * processNewPackage hands it to doTCPIP. doTCPIP takes a transaction code and date from fixed
 * offsets, finds field 148 in the name/length/value field area, and writes a canned reply straight
 * to the output stream. Only code 610100 gets a filled reply: one account number gets a failure
 * text, and any other gets a success body.
 */
package com.obmerex.simulate.dummyhost;

import com.obmerex.cte.services.tcpip.InputProcessor;
import com.obmerex.cte.services.tcpip.PackageProcessor;
import com.obmerex.ctp.operations.opsteps.GenTransactionNumber;
import com.obmerex.simulate.util.PackageUtil;
import com.obmerex.util.charset.Encode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;

public class TCPIPDummyHostRequestHandler implements PackageProcessor, InputProcessor {
	
    static String TRAN_DATE;
    final static int HEAD_LENGTH = 18;
    final static int PKG_LENGTH = 4;
    final static int PKG_LENGTH_BEGIN = 14;
    /**
     * Offsets into the message given to doTCPIP: code at 7 to 12, date at 13 to 22, fields from
     * 24.
     */
    final static int TRANSCODE_BEGIN = 7;
    final static int TRANSCODE_LENGTH = 6;
    String tranCodeName = "busiNo";
    private static final int TRANSDATE_BEGIN = 13;
    private static final int TRANSDATE_LENGTH = 10;
    private static final int TRANSDATA_BEGIN = 24;

    GenTransactionNumber genTranNum = new GenTransactionNumber();

    // 交易日期取当前日期
    static {
        // Fixed once at class load to the current date as yyyyMMdd, so a host left running keeps
        // its start date; the literal is overwritten at once.
        TRAN_DATE = "20050413";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        TRAN_DATE = format.format(cal.getTime());
    }

    /* （非 Javadoc）
     * @see com.obmerex.cte.services.tcpip.PackageProcessor#processNewPackage(byte[], java.io.OutputStream)
     */
    public byte[] processNewPackage(byte[] msg, OutputStream out) {
        // Any failure in decoding or replying is printed here and not passed on; null is returned
        // because the reply is already written to out.
        try {
            doTCPIP(msg, out);

        }catch (Exception e) {
            System.out.println("processNewPackage doTCPIP() exception : = " + e);
        }
        return null;
    }

    /* （非 Javadoc）
     * @see com.obmerex.cte.services.tcpip.InputProcessor#processInput(java.io.InputStream)
     */
    public byte[] processInput(InputStream in)
        throws IOException {
        byte[] bLen = new byte[HEAD_LENGTH];
        // readBytes may return fewer bytes than asked; a short header only warns, and parsing goes
        // on.
        int readLen = readBytes(in, bLen, 0, HEAD_LENGTH);
        if(readLen != HEAD_LENGTH) {
            System.err.println("Warning Get header length not equals! Required length "+HEAD_LENGTH+" but "+readLen);
        }

        // Header bytes 14 to 17 hold the body length as ASCII digits, so a header ending in 0025
        // means 25 body bytes; non-digits make parseInt throw out of this method.
        int len = Integer.parseInt(new String(bLen,PKG_LENGTH_BEGIN,PKG_LENGTH));
        if (len <= 0){
        	System.out.println("can't\tread full package.....should\tread full package\tlength\t:\t\t"+len);
            return null;
        }

        byte[] buf = new byte[len];
        readLen = readBytes(in, buf, 0, len);

        trace(Encode.toHexString(buf));
        // A short body is still returned, with its unread tail left as zero bytes; the header
        // bytes are not returned.
        if (readLen != len) {
            System.err.println("Warning Get data not equals! Required length " + len + " but " + readLen);
        }

        return buf;
    }

    /* （非 Javadoc）
     * @see com.obmerex.cte.services.tcpip.InputProcessor#wrapeMessagePackage(byte[])
     */
    public byte[] wrapeMessagePackage(byte[] msg) {
        return msg;
    }

    /**
     * Reads until len bytes arrive or read returns 0 or -1, and returns the count obtained, so
     * callers must compare it with len.
     */
    private int readBytes(InputStream in, byte[] buf, int offset, int len)
        throws IOException {
        int readLen = 0;
        while (readLen < len) {
            try {
                int ll = in.read(buf, offset + readLen, len - readLen);
                if (ll == 0 || ll == -1) {
                    break;
                }
                readLen += ll;
            }
            catch (java.io.IOException e) {
                throw e;
            }

        }
        return readLen;
    }

    public void doTCPIP(byte[] rcvMsg, OutputStream out) throws
            Exception {
        trace("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
        trace("TCPIPDummyHostRequestHandler is handling  msg ：" + new String(rcvMsg));
        String transCode = getTranData(rcvMsg, TRANSCODE_BEGIN, TRANSCODE_LENGTH);
        String tranDate = getTranData(rcvMsg, TRANSDATE_BEGIN, TRANSDATE_LENGTH);
        // The full field map is built only for tracing, so only when debugging.
        if(Settings.debugAble){
	        java.util.Hashtable rcvDatas = parseMsg(rcvMsg,TRANSDATA_BEGIN);
	        trace("tranCode:" + transCode);
	        trace("tranDate:" + tranDate);
	        trace("recvDatas:\n"+rcvDatas.toString()+"\n");
        }
        // A message without field 148 yields an empty account number.
        String accNo = getTranData(rcvMsg,TRANSDATA_BEGIN,"148");
        try{
            reply( transCode, tranDate, accNo, out);
        }catch(Exception e){
        	trace(e.toString());
        }
    }
    
    /**
     * Each field is a 3-character name, a 2-digit length, then that many bytes, e.g. 14817 then 17
     * bytes is field 148. Returns the first match or "" if none; a field cut short makes new
     * String throw.
     */
    private String getTranData(byte[] rcvMsg ,int transdata_begin,String dataName){
    	int index = transdata_begin;
    	while(index < rcvMsg.length){
    		String name = new String(rcvMsg,index,3);
    		index += 3;
            int dataLen = Integer.parseInt(new String(rcvMsg, index, 2));
            index += 2;
            String value = "";
            if (dataLen > 0) {
            	value = new String(rcvMsg,index,dataLen);
            	index += dataLen;
            }
            if(name.equals(dataName))
            	return value;
    	}
    	return "";
    }
    
    /**
     * Same walk as the named lookup, but keeps every field; a repeated name keeps its last value.
     */
    private java.util.Hashtable parseMsg(byte[] rcvMsg,int transdata_begin){    	
    	java.util.Hashtable transDatas = new java.util.Hashtable();
    	int index = transdata_begin;
    	while(index < rcvMsg.length){
    		String dataName = new String(rcvMsg,index,3);
    		index += 3;
            int dataLen = Integer.parseInt(new String(rcvMsg, index, 2));
            index += 2;
            String data = "";
            if (dataLen > 0) {
            	data = new String(rcvMsg,index,dataLen);
            	index += dataLen;
            }
            transDatas.put(dataName,data);
    	}
    	return transDatas;
    }
    
    private String getTranData(byte[] rcvMsg ,int begin,int length){
    	return new String(rcvMsg,begin,length);
    }
    
    private void reply(String transCode,String tranDate,String accNo,OutputStream out){
        String result = "";
        String seqNo = genSeqNo();
        // Any other code leaves result empty, so only the packed empty string is sent.
        if ("610100".equals(transCode)) {
        	// 指定账号返回帐户类型不存在
        	if("23086530827500086".equals(accNo)) {
        		result = "0000110200000" + TRAN_DATE + "01214帐户类型不存在" + seqNo;
        		log(accNo,"-",tranDate,seqNo);
        	}else {
        		// The length digits are fixed in these literals, so changing a value's text means
        		// changing its length digits too.
        		StringBuffer buff = new StringBuffer(); 
        		buff.append("0000000000000");
        		buff.append(TRAN_DATE);
        		buff.append("01208交易成功");
        		buff.append("159040.88");
        		buff.append("097040.88");
        		buff.append("01904");
        		buff.append("正常");
        		buff.append("06");
        		buff.append("0000220033000331003320033300148");
        		buff.append(PackageUtil.pack(accNo, 2));
        		
        		buff.append(seqNo);
        		result = buff.toString();
        		log(accNo,"0.88",tranDate,seqNo);
        	}
        }
        
        result = PackageUtil.pack(result, PKG_LENGTH);
        trace("########################################## ");
	    trace("TCPIPRequestHandler reply MSG = " + result);
	    trace(result);
        // A failed write is traced only, and the client gets no reply.
        try{
			out.write(result.getBytes());
			out.flush();
        }catch(IOException e){
        	trace("reply exception with transCode :"+transCode+" ***  "+e);
        }
    }
    
    /**
     * The 01019 prefix makes the 19-character number read as field 010, length 19, in the reply
     * layout.
     */
    private String genSeqNo() {
        long value = genTranNum.genTransactionNumber("_default",
                0, 99999999L, 1);
        String fmtValue = genTranNum.format(value, "0", "right", 19);
        return "01019"+fmtValue;
      }
    
    private void trace(String string){
    	try{
    		if(Settings.debugAble)
    			System.out.println(string);
    	}catch(Exception e){      		
    	}
    }
    
    private void log(String acctNo,String amount,String seqNo, String refNo){
		System.out.println(System.currentTimeMillis() + ":" + acctNo + ":" + amount + "," + seqNo + "," + refNo);
    }
    
    private String getTranCode(String tranFieldName,String message){
    	String tranCode = message.substring(7, 13);
    	return tranCode;
    }
    
    /**
     * Prints three sequence numbers in a row to show genSeqNo's output.
     */
    public static void main(String[] args){
    	TCPIPDummyHostRequestHandler handler = new TCPIPDummyHostRequestHandler();
    	System.out.println(handler.genSeqNo());
    	System.out.println(handler.genSeqNo());
    	System.out.println(handler.genSeqNo());
    	
    }

}
