package com.brilavo.smartphonepos.util;

/**
 * The password rules of the editions: each says whether a new password is strong enough.
 */
public class KeyValidator {

    /** The common rule: at least 6 characters, holding both letters and digits. */
    public static boolean validateDefault(String pwd) {
        return pwd != null && pwd.length() >= 6 && hasLetter(pwd) && hasDigit(pwd);
    }

    /** 8 to 20 characters with upper- and lower-case letters, digits and special characters. */
    public static boolean validateXingjiang(String pwd) {
        if (pwd == null || pwd.length() < 8 || pwd.length() > 20) {
            return false;
        }
        boolean upper = false, lower = false, digit = false, special = false;
        for (char c : pwd.toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c > ' ' && c < 127) {
                special = true;
            } else {
                return false;
            }
        }
        return upper && lower && digit && special;
    }

    /**
     * 8 or more letters and digits, both kinds present, and no three characters in a row that repeat
     * ("aaa") or run on ("123", "cba").
     */
    public static boolean validateXrcbank(String pwd) {
        if (pwd == null || pwd.length() < 8 || !pwd.matches("[0-9a-zA-Z]+") || !hasLetter(pwd) || !hasDigit(pwd)) {
            return false;
        }
        for (int i = 2; i < pwd.length(); i++) {
            int d1 = pwd.charAt(i - 1) - pwd.charAt(i - 2);
            int d2 = pwd.charAt(i) - pwd.charAt(i - 1);
            if (d1 == d2 && (d1 == 0 || d1 == 1 || d1 == -1)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasLetter(String s) {
        for (char c : s.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasDigit(String s) {
        for (char c : s.toCharArray()) {
            if (c >= '0' && c <= '9') {
                return true;
            }
        }
        return false;
    }
}
