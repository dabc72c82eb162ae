/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls of ActivityChartLine alone.
 */
package com.github.mikephil.charting.highlight;

/** The selected point; its caller reads the entry itself. */
public class Highlight {
}
