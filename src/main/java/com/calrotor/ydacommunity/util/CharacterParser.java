/*
 * Turns text into lowercase, toneless pinyin for sorting by initial letter. It uses one lazily
 * created shared instance whose output format is set once in the constructor. getInstance is
 * synchronized, so concurrent first calls still create a single instance. getSelling then walks
 * the input char by char and appends one syllable per recognised character.
 */
package com.calrotor.ydacommunity.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（用于按首字母排序）：汉字换成小写无声调拼音，其他字符原样保留。
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so every syllable is made only of plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** 例如 "张三abc" 得 "zhangsanabc"；null 得 "" */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] py = null;
            // Only chars above 128 are looked up; ASCII letters, digits and punctuation skip the
            // library call and are appended unchanged.
            if (c > 128) {
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    py = null;
                }
            }
            if (py != null && py.length > 0) {
                // A polyphonic character returns several readings and only the first is kept, so
                // each recognised character adds exactly one syllable.
                sb.append(py[0]);
            } else {
                // A char the library cannot convert, or a failed lookup, falls back to the char
                // itself.
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
