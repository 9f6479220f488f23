/*
 * True only for null or zero-length text; whitespace still counts as content.
 */
package com.torviro.mobile.helper;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 内容是否为空
     */
    public static boolean IsNullOrEmpty(String data) {
        return data == null || data.length() == 0;
    }
}
