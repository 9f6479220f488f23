/*
 * Converts Chinese text to toneless lowercase pinyin through pinyin4j, using one shared output
 * format that the static initializer configures once. getPinYin walks the text one char at a time,
 * and getFirstAlpha runs it on the first non-blank character to produce an uppercase index letter.
 */
package com.torviro.mobile.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(pinyin4j)
 */
public class PinYinUtils {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the ü vowel as the letter v.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 全拼(小写、无声调)，非汉字原样保留；null 返回 ""
     */
    public static String getPinYin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // The array is null for characters pinyin4j cannot convert, such as letters and
            // digits; that case and a caught format exception both fall through to appending the
            // character unchanged.
            if (pinyins != null && pinyins.length > 0) {
                // 多音字取第一个读音
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 首字母(大写)，不是字母时返回 "#"
     */
    public static String getFirstAlpha(String text) {
        if (text != null && text.trim().length() > 0) {
            // Example: "  张三" trims to "张", becomes "zhang" and yields "Z"; "3D" keeps '3', fails
            // the range check and yields "#".
            char first = Character.toUpperCase(getPinYin(text.trim().substring(0, 1)).charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }
}
