package com.obmerex.util.charset;

import java.util.HexFormat;

public class Encode {

	/**
	 * Upper-case hex text of the bytes, two digits each, e.g. "F030" for 0xF0, 0x30.
	 */
	public static String toHexString(byte[] b) {
		return HexFormat.of().withUpperCase().formatHex(b);
	}
}
