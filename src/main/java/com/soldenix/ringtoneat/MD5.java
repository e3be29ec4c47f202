package com.soldenix.ringtoneat;

// SKELETON: filled by the in-app purchase work.
public class MD5 {
	public static String md5hex(String s) {
		return "";
	}
}
