package com.libs.utils;

// SKELETON: compiles only; to be written for real.

public class ConversionUtils {

    public static void convertInchFractions(float value, int[] fractions) {
    }
}
