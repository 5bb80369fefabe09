/*
 * Decrypts byte arrays with AES through the standard Cipher API; decryption is the only operation
 * offered. Raw key bytes are wrapped as an AES key spec and used with either a caller-given
 * transformation or AES/ECB/PKCS5Padding by default.
 */
package com.velvovik.library.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher 工具类
 */
public class AesCrypto {

	/**
	 * The key bytes must be 16, 24 or 32 long, or Cipher.init rejects the key with
	 * InvalidKeyException.
	 */
	private static Key createKey(byte[] password) {
		Key key = new SecretKeySpec(password, "AES");
		return key;
	}

	public static byte[] decrypt(byte[] data, Key key, String transformation)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(transformation);// 创建密码器
		cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
		// doFinal strips the padding; a wrong key or damaged data usually ends in
		// BadPaddingException.
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		return decrypt(data, key, "AES/ECB/PKCS5Padding");
	}

	public static byte[] decrypt(byte[] data, byte[] key,
			String transformation) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return decrypt(data, createKey(key), transformation);
	}

}
