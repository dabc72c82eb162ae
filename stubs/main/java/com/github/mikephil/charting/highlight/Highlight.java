/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls of ActivityChartLine alone.
 */
package com.github.mikephil.charting.highlight;

/** The selected point: the caller reads the entry itself, and here which data set holds it. */
public class Highlight {
    private final int dataSetIndex;

    public Highlight(int dataSetIndex) {
        this.dataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
