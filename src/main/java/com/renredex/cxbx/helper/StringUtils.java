/*
 * Static checks for input text. One applies a length limit chosen by a type code and shows a
 * message resource as a toast on failure, one matches an 11-digit mobile number pattern, and one
 * masks such a number for display.
 */
package com.renredex.cxbx.helper;

import android.content.Context;

import com.torviro.mobile.helper.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	// 内容验证
	public static boolean isValidLength(Context context, String validStr, int wrongTip, int lengthType) {
		boolean valid = true;
		int length = 0;
		// Types map to maximum lengths 3→20, 4→100, 5→200, 6→60 and 7→100000000; a 25-character
		// string with type 3, for example, fails. Any other type returns true without reading
		// validStr.
		switch (lengthType) {
		case 3:
			length = 20;
			if(validStr.length() > length) {
				showToast(context, wrongTip);
				valid = false;
			}
			break;
		case 4:
			length = 100;
			if(validStr.length() > length) {
				showToast(context, wrongTip);
				valid = false;
			}
			break;
		case 5:
			length = 200;
			if(validStr.length() > length) {
				showToast(context, wrongTip);
				valid = false;
			}
			break;
		case 6:
			length = 60;
			if(validStr.length() > length) {
				showToast(context, wrongTip);
				valid = false;
			}
			break;
		case 7:
			length = 100000000;
			if(validStr.length() > length) {
				showToast(context, wrongTip);
				valid = false;
			}
			break;
		}
		return valid;
	}
	
	/**
	 * 【手机号码】验证手机号码，空值视为有效
	 */
	public static boolean IsMobileNumber(String phoneNumbers) {
		boolean isMatch = false;
		if (IsNullOrEmpty(phoneNumbers)) {
			isMatch = true;
		} else {
			// The whole trimmed string must be 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then
			// nine more digits.
			String regex = "[1][34578]\\d{9}";
			Pattern pattern = Pattern.compile(regex);
			Matcher mc = pattern.matcher(phoneNumbers.trim());
			isMatch = mc.matches();
		}
		return isMatch;
	}
	
	/*
	 * 内容是否为空
	 */
	public static boolean IsNullOrEmpty(String data) {
		// Text made only of whitespace counts as non-empty.
		if (data == null || "".equals(data))
			return true;
		return false;
	}
	
	/**
	 * 【手机号码】切换为前三位+****+后四位格式的电话号码
	 */
	public static String switchSecretPhoneNumber(String phone) {
		// Returned unchanged for null, empty or non-matching input.
		String secretPhone = "Invalidate";
		if (!IsNullOrEmpty(phone) && IsMobileNumber(phone)) {
			// The number is checked after trimming, so it is trimmed here too; e.g.
			// "13812345678" becomes "138****5678".
			phone = phone.trim();
			secretPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
		}
		return secretPhone;
	}
	
	/**
	 * 显示Toast
	 */
	private static void showToast(Context context, int resId) {
		ToastUtils.showShort(context, resId);
	}
}
