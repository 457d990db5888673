package com.brilavo.smartphonepos.util;

import java.math.BigDecimal;

/**
 * Money sums without the rounding faults of doubles.
 */
public class PriceCalculator {

    /** What remains to pay: the price less the balance, never below 0, to the cent. */
    public static double calculate(double price, double balance) {
        BigDecimal rest = BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(balance));
        return rest.signum() < 0 ? 0d : rest.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
