/*
 * Checks that convertInchFractions writes whole inches, numerator and denominator into a 3-element
 * array, rounded to sixteenths and reduced.
 */
package com.libs.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ConversionUtilsTest {

    private static int[] fractions(float inch) {
        int[] result = new int[3];
        ConversionUtils.convertInchFractions(inch, result);
        return result;
    }

    @Test
    public void roundsToSixteenthsAndReduces() {
        assertArrayEquals(new int[]{1, 3, 16}, fractions(1.1875f));
        assertArrayEquals(new int[]{2, 3, 4}, fractions(2.74f));
        assertArrayEquals(new int[]{3, 0, 1}, fractions(3.01f));
        // 0.98 × 16 = 15.68 rounds to 16/16, which carries into 4 0/1.
        assertArrayEquals(new int[]{4, 0, 1}, fractions(3.98f));
    }

    @Test
    public void valuesBelowOneInchStayProperFractions() {
        // Below one inch, 0.99 stays 15/16 rather than rounding up to 1, and 0.01 stays 1/16
        // rather than 0.
        assertArrayEquals(new int[]{0, 15, 16}, fractions(0.99f));
        assertArrayEquals(new int[]{0, 1, 16}, fractions(0.01f));
        assertArrayEquals(new int[]{0, 0, 1}, fractions(0f));
    }
}
