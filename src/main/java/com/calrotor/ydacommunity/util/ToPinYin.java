/*
 * Converts text to uppercase, toneless pinyin for sorting city names. It builds a fresh output
 * format on each call and appends one reading per Chinese character.
 */
package com.calrotor.ydacommunity.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转大写全拼（城市列表排序用），例如 "北京市" 得 "BEIJINGSHI"；非汉字原样保留（字母转大写）。
 */
public class ToPinYin {

    /**
     * Unlike CharacterParser, a bad format combination is thrown to the caller instead of falling
     * back to the raw char.
     */
    public static String getPinYin(String src) throws BadHanyuPinyinOutputFormatCombination {
        if (src == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            // Only chars above 128 are looked up, and a polyphonic character contributes only the
            // first reading the library returns.
            String[] py = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
            if (py != null && py.length > 0) {
                sb.append(py[0]);
            } else {
                // Digits and punctuation pass through unchanged because toUpperCase leaves them
                // alone: "a1" gives "A1".
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
