/*
 * pack prefixes a body with its length as four digits, so ten characters give 0010; unpack removes
 * that prefix.
 */
package com.obmerex.simulate.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PackageUtilTest {
	@Test
	void unpackGivesBackTheBodyThatPackPrefixed() {
		String packed = PackageUtil.pack("14805ABCDE", 4);
		assertEquals("001014805ABCDE", packed);
		assertEquals("14805ABCDE", PackageUtil.unpack(packed, 4));
	}
}
