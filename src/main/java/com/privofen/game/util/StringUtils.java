/*
 * Whole-string regex checks: a phone is 11 digits starting with 1 then 3–9; an ID code is 17
 * digits plus a digit, X or x.
 */
package com.privofen.game.util;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 判断是否是手机号
     */
    public static boolean isPhone(String telephone) {
        String phoneRegex = "^1[3-9]\\d{9}$";
        return Pattern.matches(phoneRegex, telephone);
    }

    /**
     * 验证身份证号码
     */
    public static boolean isIdCode(String idCode) {
        String regex = "^\\d{17}[0-9Xx]$";
        return Pattern.matches(regex, idCode);
    }
}
