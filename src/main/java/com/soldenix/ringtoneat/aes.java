package com.soldenix.ringtoneat;

// SKELETON: filled by the in-app purchase work.
public class aes {
	public static String encrypt(String cleartext, String seed) throws Exception {
		throw new Exception("not yet");
	}
	public static String decrypt(String encrypted, String seed) throws Exception {
		throw new Exception("not yet");
	}
}
