package com.soldenix.ringtoneat;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {
	// The MD5 of the string's UTF-8 bytes, 32 lowercase hex digits.
	public static String md5hex(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
