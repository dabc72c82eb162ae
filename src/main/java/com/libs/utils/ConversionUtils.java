package com.libs.utils;

/**
 * Unit conversion helpers.
 */
public class ConversionUtils {

    /**
     * Finest inch fraction written: 1/16 inch.
     */
    private static final int INCH_STEP = 16;

    /**
     * Rounds an inch value to the nearest 1/16 inch and writes whole inches to fractions[0] and the
     * reduced fraction to fractions[1] (numerator) and fractions[2] (denominator). With no fraction
     * left the numerator is 0 and the denominator 1. A value between 0 and 1 inch stays a proper
     * fraction (1/16 to 15/16), so it is never written as 0 or as a whole inch.
     * For example 2.5 gives {2, 1, 2} and 3.01 gives {3, 0, 1}.
     */
    public static void convertInchFractions(float value, int[] fractions) {
        int steps = Math.round(value * INCH_STEP);
        if (value > 0 && value < 1) {
            steps = Math.max(1, Math.min(INCH_STEP - 1, steps));
        }
        int numerator = steps % INCH_STEP;
        int denominator = INCH_STEP;
        while (numerator != 0 && numerator % 2 == 0) {
            numerator /= 2;
            denominator /= 2;
        }
        fractions[0] = steps / INCH_STEP;
        fractions[1] = numerator;
        fractions[2] = numerator == 0 ? 1 : denominator;
    }
}
