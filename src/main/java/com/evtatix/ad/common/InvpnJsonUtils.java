/*
 * Converts between JSON text and Java objects, maps and lists, using a new Gson instance per call,
 * except paramMapToJsonString, which uses org.json. Conversions that catch exceptions signal
 * failure through a fallback return value (an empty string or null) instead of throwing. The map
 * parsers and the two map serializers let exceptions propagate.
 */
package com.evtatix.ad.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON工具类
 */
public class InvpnJsonUtils
{
	private static final String TAG = InvpnJsonUtils.class.getSimpleName();

	/** 将Object 对象转换为 Json */
	public static String objToJsonGeneral(Object obj)
	{
		String str = "";
		try
		{
			Gson gson = new Gson();
			str = gson.toJson(obj);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 传入JSON字符串一次转换为传入 Class<T> 所对应的对象
	 * 
	 * @param json  原始字符串
	 * @param class1 相应解析类
	 */
	public static <T> T JsonToObj(String json, Class<T> class1)
	{
		T t = null;
		// Returns null without calling Gson when json is empty or class1 is null, and also when
		// parsing fails, so callers must null-check.
		if (!TextUtils.isEmpty(json) && class1 != null)
		{
			try
			{
				Gson gson = new Gson();
				t = gson.fromJson(json, class1);
			}
			catch (Exception e)
			{
				LogUtil.e(TAG, "转换错误：" + e.getMessage());
			}
		}
		return t;
	}

	public static String paramMapToJsonString(Map map)
	{
		JSONObject jsonObject = new JSONObject(map);
		String param = jsonObject.toString();
		LogUtil.e("InvpnJsonUtils","=============="+param);
		return param;
	}

	/**
	 * 将json字符串转换成map
	 */
	public static Map<String, Object> jsonToMap(String json)
	{
		Gson gson = new Gson();
		// Parsed against a raw HashMap, so values keep Gson's untyped forms; for example, JSON
		// numbers come back as Double.
		Map<String, Object> map = gson.fromJson(json, HashMap.class);
		return map;
	}
	
	/**
	 * 将json字符串转换成map
	 */
	public static Map<String, String> jsonToMapValueStr(String json)
	{
		Gson gson = new Gson();
		Map<String, String> map = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
		return map;
	}

	/** 将jason串转换成指定 key-value值Map */
	public static <T> Map<String, T> jsonToMapT(String json)
	{
		Gson gson = new Gson();
		// T is unchecked: values are not converted to T, so a mismatch surfaces only as a
		// ClassCastException where a value is read.
		Map<String, T> map = gson.fromJson(json, HashMap.class);
		return map;
	}

	/** 将jason串转换成指定类型相应的List<T> */
	public static <T> List<T> jsonToList(String json, Class<T[]> class1)
	{
		List<T> list = null;
		try
		{
			list = new ArrayList<>();
			Gson gson = new Gson();
			T[] array = gson.fromJson(json, class1);

			// A null array from Gson yields null rather than an empty list, the same result as a
			// parse error.
			if (array != null)
			{
				list.addAll(Arrays.asList(array));
			}
			else
			{
				list = null;
			}
		}
		catch (Exception e)
		{
			if (LogUtil.IS_LOG)
			{
				e.printStackTrace();
				LogUtil.e(TAG, "异常信息：" + e.getMessage());
			}
			list = null;
		}
		return list;
	}

	public static String MapToJsonString(Map map){
		// Complex key serialization writes maps whose keys are not strings or primitives as arrays
		// of key-value pairs, instead of using the keys' toString() text.
		Gson gson=new GsonBuilder().enableComplexMapKeySerialization().create();
		String param = gson.toJson(map);
		LogUtil.e("InvpnJsonUtils", "==============" + param);
		return param;
	}
}
