/*
 * Two regex checks; null or empty input fails both.
 */
package com.lf.tool;

public class RegularMatchTool {
    /** Digits only, after trim. */
    public static boolean isNumber(String s) {
        // Trimmed first, so " 42 " passes.
        return s != null && s.trim().matches("[0-9]+");
    }

    /** ASCII letters and spaces only. */
    public static boolean isEnglish(String s) {
        return s != null && s.matches("[A-Za-z ]+");
    }
}
