/*
 * Sorts members by the pinyin of their comment names. It compares the initial letter from
 * PinYinUtils first, placing the "#" group after all others, and breaks ties on the full pinyin,
 * ignoring case.
 */
package com.renredex.cxbx.helper;

import com.renredex.cxbx.model.Member;
import com.torviro.mobile.helper.PinYinUtils;

import java.util.Comparator;

/**
 * 按成员在公社中的名称(备注名)的拼音排序，首字母不是字母的("#")排在最后
 */
public class PinyinComparator4Member implements Comparator<Member> {

    @Override
    public int compare(Member m1, Member m2) {
        String name1 = m1.getCommentName();
        String name2 = m2.getCommentName();
        String letter1 = PinYinUtils.getFirstAlpha(name1);
        String letter2 = PinYinUtils.getFirstAlpha(name2);
        if (!letter1.equals(letter2)) {
            // A name in the "#" group sorts after a lettered one: "#" against "A" returns 1.
            if ("#".equals(letter1)) {
                return 1;
            }
            if ("#".equals(letter2)) {
                return -1;
            }
            return letter1.compareTo(letter2);
        }
        return PinYinUtils.getPinYin(name1).compareToIgnoreCase(PinYinUtils.getPinYin(name2));
    }
}
