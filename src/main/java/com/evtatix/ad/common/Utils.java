/*
 * Collects static helpers: string encryption and decryption delegated to the native JNI class,
 * typed get/set pairs on the default SharedPreferences, and version lookup. It also holds regex
 * checks on mail and phone input, elapsed-time tests, intents that start a service, a web page or
 * an external app, EditText setup, and string slicing. Readers accept a null context and return
 * their default; writers need a non-null context.
 */
package com.evtatix.ad.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.evtatix.encryption.jni.JNI;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	static String TAG = "Utils";

	public static String getEncryptor(String str, boolean ismd5) {
		// The default state is 1; the two-argument decrypt overload uses the same default.
		return getEncryptor(str, ismd5, 1);
	}

	public static String getEncryptor(String str, boolean ismd5, int state) {
		String encryptor = "";
		try {
			encryptor = JNI.getInstance().getEncrypt(str, ismd5, state);
		} catch (Exception e) {
			e.printStackTrace();

			LogUtil.e(TAG, e.toString());
		}
		// Returns an empty string when the native call throws an Exception.
		return encryptor;
	}

	public static String getEncryptordec(String str, boolean ismd5, int state) {
		String encryptor = "";
		try {
			encryptor = JNI.getInstance().getDecrypt(str, ismd5, state);
		} catch (Exception e) {

			LogUtil.e(TAG, e.toString());

		} catch (UnsatisfiedLinkError e) {
			LogUtil.e(TAG, e.toString());

		}
		return encryptor;
	}

	public static String getEncryptordec(String str, boolean ismd5) {
		return getEncryptordec(str, ismd5, 1);
	}

	public static long getLongDf(Context context, String key, long defValue) {
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// temp starts at 0 and replaces defValue, so a read that throws returns 0, not
			// defValue; only a null context returns defValue unchanged. getIntDf, getStrDf and
			// getBooleanDf follow the same rule with 0, null and false.
			long temp = 0;
			try {
				temp = sp.getLong(key, defValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			defValue = temp;
		}
		return defValue;
	}

	public static void setLongDf(Context context, String key, long value) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key, value);
		// commit() writes synchronously on the calling thread and returns a success flag that is
		// not read here; the other setters do the same.
		ed.commit();
	}

	public static void setIntDf(Context context, String key, int value) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public static int getIntDf(Context context, String key, int defValue) {
		int temp = 0;
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			try {
				temp = sp.getInt(key, defValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			defValue = temp;
		}
		return defValue;
	}

	public static String getStrDf(Context context, String key, String defValue) {
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String temp = null;
			try {
				temp = sp.getString(key, defValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			defValue = temp;
		}
		return defValue;
	}

	public static void setStrDf(Context context, String key, String str) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, str);
		ed.commit();
	}

	public static boolean getBooleanDf(Context context, String key, boolean defValue) {
		if (context != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			boolean temp = false;
			try {
				temp = sp.getBoolean(key, defValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			defValue = temp;
		}
		return defValue;
	}

	public static void setBooleanDf(Context context, String key, boolean str) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, str);
		ed.commit();
	}

	public static String getVersionName(Context context) {
		if (getPackageInfo(context) != null) {
			// When the package lookup fails, including when the context is null, a fixed fallback
			// string is returned instead.
			return getPackageInfo(context).versionName;
		} else
			return "1.0.22";
	}

	/**
	 * 获取软件包信息
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * 判断该字符串是否是邮箱地址
	 * 
	 * @param input
	 * @return true:表示合法的邮箱地址 /false:表示非法的邮箱地址
	 */
	public static boolean isLegalMail(String input) {
		if (input == null)
			return false;
		// Matching is case-insensitive, and the domain must end in a dot followed by 2 to 6
		// letters, so longer top-level labels fail.
		Pattern regex = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(input);
		return matcher.matches();
	}

	public static boolean isTempMail(String input) {
		if (input == null)
			return false;
		// Matches only the fixed prefix-and-suffix shape, with any characters, or none, between
		// them.
		Pattern regex = Pattern.compile("^speed-[\\s\\S]*-in@mail.example$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(input);
		return matcher.matches();
	}

	/**
	 * 判断手机号
	 */
	public static boolean isMobileNum(String mobileNum) {
		// Requires exactly 11 digits starting with 13, 15 or 18.
		Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobileNum);
		return m.matches();
	}

	public static boolean isNumeric(String str) {
		// The * quantifier also lets an empty string match, which gives true.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 是否到了自动签到时间
	 */
	public static boolean isTimeToCheckIn(Context context) {
		// An unset key reads as 0, so check-in counts as due until a later time has been stored.
		return System.currentTimeMillis() >= getLongDf(context, "next_check_in_time", 0L);
	}

	/**
	 * 判断是否为今天
	 */
	public static boolean isToday(long timeMills) {

		boolean today = false;

		if (timeMills > 0) {
			try {

				Date date = new Date(timeMills);
				Date nowdate = new Date();

				// Compares year, month and day of month in the default time zone; times of zero or
				// below give false.
				if (date.getYear() == nowdate.getYear() && date.getMonth() == nowdate.getMonth()
						&& date.getDate() == nowdate.getDate()) {
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return today;
	}

	/**
	 * 启动后台启动服务
	 * 
	 * @param context
	 */
	public static void startAuthService(Context context) {
		Intent service = new Intent();
		service.setAction("in.invpn.refershauthority");
		// Setting the package limits the service intent to this app's own components.
		service.setPackage(context.getPackageName());
		context.startService(service);
	}

	public static void setEditTextInhibitInputSpace(EditText editText) {
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// Only input that is exactly one space is dropped, by returning an empty
				// replacement; pasted text that contains spaces is kept, because returning null
				// keeps the source as is.
				if (" ".equals(source.toString())) // 不允许使用空格
				{
					return "";
				}
				return null;
			}
		};
		// setFilters replaces the whole filter array, so any earlier filter, such as a length
		// limit, is removed.
		editText.setFilters(new InputFilter[] { filter });
	}

	// 解决输入密码时，hint显示不对齐的bug。
	public static void setEditPwdHint(EditText et) {
		et.setTypeface(Typeface.DEFAULT);
		et.setTransformationMethod(new PasswordTransformationMethod());
	}

	public static boolean isNewVersionValue(String versionName, Context context) {

		// True only for a non-empty name that equals, ignoring case, the installed version
		// reported by DeviceInfoUtils.
		return TextUtils.isEmpty(versionName) ? false
				: versionName.equalsIgnoreCase(DeviceInfoUtils.getVersionName(context));
	}

	public static boolean is5DaysAgo(long last) {

		if (last > 0) {
			Date date = new Date(System.currentTimeMillis());
			Date lastDate = new Date(last);
			// The threshold is 172,800,000 ms (two days) and must be strictly exceeded; a last
			// time of zero or below counts as expired.
			return date.getTime() - lastDate.getTime() > 2 * 24 * 60 * 60 * 1000;
		}
		return true;
	}

	public static boolean is12HourAgo(long last) {

		// 12 * 60 * 60 * 1000 = 43,200,000 and the one-day value 86,400,000 both fit in an int, so
		// the products do not overflow; reaching the boundary exactly counts as elapsed.
		return System.currentTimeMillis() - last >= 12 * 60 * 60 * 1000;
	}

	public static boolean isOneDayAgo(long last) {

		return System.currentTimeMillis() - last >= 24 * 60 * 60 * 1000;
	}

	/**
	 * 打开H5页面
	 */
	public static void showHtmlInBrower(Context context, String url) {
		// Only strings starting with http, which includes https, are opened; other strings and
		// null return silently.
		if (url == null || !url.startsWith("http")) {
			return;
		}
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setData(Uri.parse(url));
		context.startActivity(it);
	}

	/****************
	 * 发起手Q客户端申请加群流程，key 为群的 key
	 * 
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/

	public static boolean joinQQGroup(Context context, String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(
				"mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			// startActivity throws when no installed app handles the URI, and that case returns
			// false; the key is appended without encoding.
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}

	/**
	 * 在指定字符串中获取start和end指定的文字
	 */
	public static String subKeyValue(String info, String start, String end, boolean isWithKey) {
		String re = "";
		if (TextUtils.isEmpty(info) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
			return re;
		}

		int starts = info.indexOf(start);
		// The end marker is searched from the start marker's index, so an end marker that appears
		// earlier is skipped. For example, info "a[xy]b" with "[" and "]" gives starts 1 and ends
		// 4; with keys the result is "[xy]", without keys it is "xy".
		int ends = info.indexOf(end, starts);
		if (isWithKey) {
			if (starts >= 0 && starts + start.length() < ends + end.length()) {
				re = info.substring(starts, ends + end.length());
			}
		} else {
			// Adjacent markers leave nothing between them, so the result is empty, the same as
			// when the start marker is absent.
			if (starts >= 0 && starts + start.length() < ends) {
				re = info.substring(starts + start.length(), ends);
			}
		}
		return re;
	}

	public static String convertUnit(String unit) {
		String returnUnit = "";
		// Switching on a null String throws a NullPointerException; unmatched units return an
		// empty string.
		switch (unit) {
		case "DAY":
			returnUnit = "天";
			break;
		case "HOUR":
			returnUnit = "小时";
			break;
		case "MINUTE":
			returnUnit = "分钟";
			break;
		default:
			break;
		}
		return returnUnit;
	}
}
