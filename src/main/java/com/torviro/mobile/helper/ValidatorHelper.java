/*
 * Checks mobile numbers against one precompiled anchored pattern, and null returns false:
 * "13812345678" passes, "12812345678" fails.
 */
package com.torviro.mobile.helper;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidatorHelper {

    /** 11位，1开头，第二位3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号码
     */
    public static boolean isMobileNum(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
