/*
 * Reads one length-prefixed message from a stream: two header bytes give the total message size,
 * header included, and the returned array holds header and body together.
 */
package com.obmerex.cebb.services.tcpip.client;

import com.obmerex.cte.services.tcpip.InputProcessor;
import com.obmerex.util.ByteNumberConvertor;
import com.obmerex.util.charset.Encode;

import java.io.IOException;
import java.io.InputStream;

/**
 * 处理主机报文：先读取两字节长度头，再按该长度读取整个报文
 */

public class TCPIPHostCommProcessor implements InputProcessor {
  final int HEAD_LENGTH = 2;
  public TCPIPHostCommProcessor() {
  }

  /**
   * Returns null when the stream ends before any header byte is counted.
   */
  public byte[] processInput(InputStream in) throws IOException {
    int off = 0, len = 0;
    byte[] buff;
    byte[] buf = new byte[HEAD_LENGTH];

    do {
      len = in.read(buf, off, HEAD_LENGTH - off);
      off += len;
    }
    while (off < HEAD_LENGTH && off >= 0);
    if (off < 0) {
      return null;
    }

    // If the header cannot be converted, contentLength stays 0 and the check below rejects it.
    int contentLength = 0;
    try {
      contentLength = ByteNumberConvertor.bytesToInt(buf);
    }
    catch (Exception ex) {
      Encode.toHexString(buf);
    }

    if (contentLength < HEAD_LENGTH) {
      throw new IOException("Invalid message length: " + contentLength);
    }

    off = HEAD_LENGTH;
    // A header worth 10 gives a 10-byte array: the loop fills positions 2 to 9, then the saved
    // header is copied into positions 0 and 1.
    buff = new byte[contentLength];
    while (off < contentLength) {
      try {
        len = in.read(buff, off, contentLength - off);
        if (len == -1) {
          throw new IOException("Message ended after " + off + " of " + contentLength + " bytes");
        }
      }
      catch (IOException ex) {
        throw ex;
      }
      off += len;
    }

    System.arraycopy(buf, 0, buff, 0, HEAD_LENGTH);
    return buff;
  }

  /**
   * 包裹消息包
   */
  public byte[] wrapeMessagePackage(byte[] msg){
    return msg;
  }

}
