package com.evtatix.encryption.jni;

import android.content.Context;

public class JNI {
	static
	{
		try {
			// Only Exception is caught, so a missing library still throws UnsatisfiedLinkError
			// when the class is loaded.
			System.loadLibrary("wifiin-jni");
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static JNI jni = null;
	
	public static JNI getInstance()
	{
		// Created on the first call and reused on every later call.
		if(jni == null)
		{
			jni = new JNI();
		}
		return jni;
	}
	/**
	   * JNI 密钥哈希获取
	   * @param context
	   */
	  public native String getKeyHash(Context context);
	  
	  public native int verified(Context context);
	  
	  
	  public native String getCertification(Context context);
	  
	  /**
	   * 加密
	   * @param plaintext
	   * @param gzip
	   * @param mode
	   */
	  public native String getEncrypt(String plaintext, boolean gzip, int mode);
	  
	  
	  /**
	   * 解密
	   * @param base64
	   * @param gzip
	   * @param mode
	   */
	  public native String getDecrypt(String base64, boolean gzip, int mode);
	  
	  /**
	   * 生成验证码
	   * @param seed
	   * @param init
	   */
	  public native String getVerifyCode(String seed, String init);
}
