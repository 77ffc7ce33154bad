/*
 * Formats integer hundredths with BigDecimal, so no floating-point rounding enters. Negatives keep
 * their sign, for example -5 becomes "-0.05".
 */
package com.my.ui.m;

import java.math.BigDecimal;

public class IncomeUtils {
    /** Hundredths as yuan: 450 → "4.5", 400 → "4", 0 → "0". */
    public static String divide100(int hundredths) {
        BigDecimal value = BigDecimal.valueOf(hundredths).movePointLeft(2).stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }
}
