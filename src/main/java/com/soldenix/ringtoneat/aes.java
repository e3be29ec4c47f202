package com.soldenix.ringtoneat;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES with a key taken from the seed's MD5; the cipher text is Base64.
public class aes {
	public static String encrypt(String cleartext, String seed) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes("UTF-8")), Base64.NO_WRAP);
	}
	public static String decrypt(String encrypted, String seed) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
	}
	private static Cipher cipher(int mode, String seed) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8")), "AES"));
		return c;
	}
}
