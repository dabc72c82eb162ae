package com.github.mikephil.charting.highlight;

// SKELETON: compiles only; to be written for real.

public class Highlight {
}
