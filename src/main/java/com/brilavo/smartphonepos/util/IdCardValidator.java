/*
 * Checks an identity number of 15 or 18 characters: isValid routes by length, then each path
 * checks digits, a two-character area prefix against a fixed list, and an embedded birth date by a
 * parse-and-format round trip. Only the 18-character path also derives a check character from the
 * first 17 digits, through toDigits, weightedSum and checkCharFor, and compares it with the last
 * character ignoring case.
 */
package com.brilavo.smartphonepos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IdCardValidator {
    private static String[] areaCodes = new String[]{"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    private static int[] weights = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static int weightedSum(final int[] nums) {
        // 前17位与加权因子的加权和
        final int weightLen = weights.length;

        // A length mismatch returns 0, which checkCharFor maps to "1", so it yields a check
        // character rather than a failure.
        if (weightLen != nums.length) {
            return 0;
        }

        int sum = 0;
        // Only the i == j pass adds, so each digit is multiplied by the weight at its own index;
        // seventeen 1s give the weight total 100.
        for (int i = 0; i < nums.length; i++) {
            for (int j = 0; j < weights.length; j++) {
                if (i == j) {
                    sum += nums[i] * weights[j];
                }
            }
        }

        return sum;
    }

    private static String checkCharFor(final int weightedSum) {
        // 验证码

        String checkChar = null;
        // The remainder picks the expected last character; sum 100 gives remainder 1 and "0". The
        // letter is lowercase, which isValid18 allows for by comparing ignoring case.
        switch (weightedSum % 11) {
            case 0: {
                checkChar = "1";
                break;
            }
            case 1: {
                checkChar = "0";
                break;
            }
            case 2: {
                checkChar = "x";
                break;
            }
            case 3: {
                checkChar = "9";
                break;
            }
            case 4: {
                checkChar = "8";
                break;
            }
            case 5: {
                checkChar = "7";
                break;
            }
            case 6: {
                checkChar = "6";
                break;
            }
            case 7: {
                checkChar = "5";
                break;
            }
            case 8: {
                checkChar = "4";
                break;
            }
            case 9: {
                checkChar = "3";
                break;
            }
            case 10: {
                checkChar = "2";
                break;
            }
        }

        return checkChar;
    }

    public static boolean isValid(final String idCard) {
        // Null or empty is rejected first; length 15 goes to isValid15 and every other length to
        // isValid18, which rejects anything but 18.
        if (idCard == null || "".equals(idCard)) {
            return false;
        }

        if (idCard.length() == 15) {
            return isValid15(idCard);
        } else {
            return isValid18(idCard);
        }
    }

    private static int[] toDigits(final char[] chars) {
        final int[] nums = new int[chars.length];

        int i = 0;
        for (final char c : chars) {
            // Integer.parseInt throws NumberFormatException on a non-digit, so callers must check
            // digits first, as isValid18 does on the first 17 characters.
            nums[i++] = Integer.parseInt(String.valueOf(c));
        }

        return nums;
    }

    public static boolean isValid15(final String idCard) {
        if (idCard == null || idCard.length() != 15) {
            return false;
        }

        if (!isDigitsOnly(idCard)) {
            return false;
        }

        // 地区码验证
        if (!isValidArea(idCard.substring(0, 2))) {
            return false;
        }
        // 出生日期验证
        final String birthdayStr = idCard.substring(6, 12);
        // SimpleDateFormat is lenient by default, so "990230" parses as a later date and formats
        // back as "990302"; the equality check rejects such overflowed dates.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

        try {
            final String dateStr = sdf.format(sdf.parse(birthdayStr));
            return dateStr.equals(birthdayStr);
        } catch (final ParseException e) {
            return false;
        }
    }

    public static boolean isValid18(final String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }

        // 基本信息（前17位）
        final String baseInfo = idCard.substring(0, 17);

        // The last character is not digit-checked, so it may be a letter; only the check-character
        // comparison decides it.
        if (!isDigitsOnly(baseInfo)) {
            return false;
        }

        // 地区码验证
        if (!isValidArea(idCard.substring(0, 2))) {
            return false;
        }

        // 出生日期验证
        final String birthdayStr = idCard.substring(6, 14);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        try {
            final String dateStr = sdf.format(sdf.parse(birthdayStr));

            if (!dateStr.equals(birthdayStr)) {
                return false;
            }
        } catch (final ParseException e) {
            return false;
        }

        // 验证码
        final String checkCode = idCard.substring(17, 18);
        final String validCheckCode = checkCharFor(weightedSum(toDigits(baseInfo.toCharArray())));
        // Java's % keeps the dividend's sign, so only a negative sum would miss every case and
        // leave null; digit sums here are not negative.
        if (validCheckCode == null) {
            return false;
        }

        return checkCode.equalsIgnoreCase(validCheckCode);
    }

    private static boolean isValidArea(final String code) {
        for (final String area : areaCodes) {
            if (area.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDigitsOnly(final String idCard) {
        final String regex = "^[0-9]*$";
        final boolean result = idCard.matches(regex);

        return result;
    }
}
