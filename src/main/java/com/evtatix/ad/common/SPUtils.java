/*
 * Lazily creates one process-wide wrapper around a private SharedPreferences file, named by
 * MD5Utils.GetMD5Code of a fixed name, and reads and writes string values in it. getInstance must
 * run first, because the static preferences field is assigned only by the constructor.
 */
package com.evtatix.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

	private static volatile SPUtils sSPUtils;

	private static final String PREFERENCE_NAME = "ad_in_sdk";
	private static final String APP_ID = "app_id";
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_TOKEN = "user_token";
	private static final String CHAT_URL = "chat_url";
	private static final String SDK_TITLE = "ticket_title";
	private static final String HELP_ADDRESS = "help_address";
	private static final String USER_AGENT = "user_agent";

	private static SharedPreferences mSharedPreferences;

	private SPUtils(Context context) {

		mSharedPreferences = context.getSharedPreferences(
				MD5Utils.GetMD5Code(PREFERENCE_NAME), Context.MODE_PRIVATE);
	}

	public static SPUtils getInstance(Context context) {

		if (sSPUtils == null) {
			synchronized (SPUtils.class) {
				if (sSPUtils == null) {
					// The application context is kept so the singleton does not hold on to an
					// Activity passed in by the caller.
					sSPUtils = new SPUtils(context.getApplicationContext());
				}
			}
		}

		return sSPUtils;
	}

	public String getStrDf(Context context, String key, String defValue) {
		String value = defValue;
		if (context != null) {
			// When a context is present, a read that throws returns null instead of defValue; the
			// context itself is only checked for null.
			value = null;
			try {
				value = mSharedPreferences.getString(key, defValue);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public void setStrDf(Context context, String key, String value) {
		// apply() writes asynchronously and returns without reporting failure.
		mSharedPreferences.edit().putString(key, value).apply();
	}
}
