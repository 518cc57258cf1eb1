package com.cynelin.paytool;

import org.json.JSONObject;

/**
 * 支付工具
 */
public class BaseHelper {

	/**
	 * 字符串转JSON，不是JSON时返回空的JSONObject
	 */
	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
