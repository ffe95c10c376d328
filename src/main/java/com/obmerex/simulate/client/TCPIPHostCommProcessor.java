package com.obmerex.simulate.client;

import com.obmerex.cte.services.tcpip.InputProcessor;
import com.obmerex.util.charset.Encode;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义的通讯协议
 * 包前四位为数据内容的总字节长度
 *
 */
public class TCPIPHostCommProcessor implements InputProcessor {
	final int HEAD_LENGTH = 4;
		
	/* （非 Javadoc）
	 * @see com.obmerex.cte.services.tcpip.InputProcessor#processInput(java.io.InputStream)
	 */
	public byte[] processInput(InputStream in) throws IOException{
		// The header is four ASCII decimal digits giving the body length, e.g. "0115" means 115
		// bytes follow. Only the body is returned.
		byte[] buf = new byte[HEAD_LENGTH];
		int contentLength;
		int off = 0;
		while(true)
		{
			if(off < HEAD_LENGTH)
			{
				int len = in.read(buf, off, HEAD_LENGTH - off);
				off += len;
				// A -1 from read at the start of a header takes off below zero; null is returned.
				if(off < 0)
				{
					System.out.println(Encode.toHexString(buf));
					return null;
				}
			}else{
				//读取到前四位字符串表示的有效数据长度
				contentLength = 0;
				try{
					// An unparsable header is reported as an IOException.
					contentLength = Integer.parseInt(new String(buf));
				}catch(Exception e){
					throw new IOException("Invalid message length: " + Encode.toHexString(buf));
				}
				off = 0;
				byte[] buff = new byte[contentLength];
				// End of stream or IOException before the whole body is read is reported.
				while(off < contentLength)
				{
					try{
						int len = in.read(buff, off, contentLength - off);
						if(len != -1)
							off += len;
						else
							throw new IOException("Message ended after " + off + " of " + contentLength + " bytes");
					}catch(IOException e){
						throw e;
					}
				}
				
				return buff;
			}
		}
		
	}
	
	/* （非 Javadoc）
	 * @see com.obmerex.cte.services.tcpip.InputProcessor#wrapeMessagePackage(byte[])
	 */
	public byte[] wrapeMessagePackage(byte[] msg) {
		return msg;
	}
	

}
