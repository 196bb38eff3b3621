/*
 * Encrypts and decrypts text with AES as Base64, optionally gzip-compressed, through
 * EnhancedSymmetricEncryptor using key, init and suite with UTF-8; both methods catch any
 * exception, print it and return an empty string.
 */
package com.evtatix.encryption;

/**
 * AES 加密、解密
 *
 */
public class AesHelper 
{
	/**
	 * 加密
	 * 
	 * @param plaintext
	 * @param key
	 * @param init
	 * @param suite
	 * @param gzip
	 * @return String base64, empty on failure
	 */
	public static String encrypt(String plaintext, String key, String init, String suite, boolean gzip)
	{
		String result = "";
		try
		{
			// The gzip flag picks the Base64 form, so decrypt needs the same flag, key, init and
			// suite.
			result = gzip ? EnhancedSymmetricEncryptor.getAES(key, init, suite, "UTF-8").encryptToBase64Gzip(plaintext) :
				EnhancedSymmetricEncryptor.getAES(key, init, suite, "UTF-8").encryptToBase64(plaintext);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	
	public static String decrypt(String base64, String key, String init, String suite, boolean gzip)
	{
		// An empty result cannot be told apart from a failure.
		String result = "";
		try 
		{
			result = gzip ? EnhancedSymmetricEncryptor.getAES(key, init, suite, "UTF-8").decryptFromBase64Gzip(base64) :
				EnhancedSymmetricEncryptor.getAES(key, init, suite, "UTF-8").decryptFromBase64(base64);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
}
