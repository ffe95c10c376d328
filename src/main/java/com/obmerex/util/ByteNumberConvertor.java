package com.obmerex.util;

import java.util.HexFormat;

/**
 * Conversions between numbers, bytes and hex text used by the host packet formats.
 */
public class ByteNumberConvertor {

	/**
	 * "0A3B" gives the bytes 0x0A, 0x3B; either case of hex digit is read.
	 */
	public static byte[] hexStringToByte(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	/**
	 * Reads a 4-byte length header, most significant byte first: 00 00 00 3B gives 59.
	 */
	public static int bytes4ToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * Least significant byte first, so the first two bytes alone carry any value below 65536.
	 */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	/**
	 * Reverse of intToBytes for an array of one to four bytes, least significant byte first.
	 */
	public static int bytesToInt(byte[] b) {
		int value = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}
}
