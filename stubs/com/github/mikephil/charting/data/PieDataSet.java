// Stand-in for MPAndroidChart's PieDataSet (not served here; see PieChart.java): the entries with
// their colours, paired by order.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private final String label;
    /**
     * Starts empty here, unlike MPAndroidChart's data set, which starts with one default colour.
     */
    private List<Integer> colors = new ArrayList<>();
    private int valueLineColor;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getValueLineColor() {
        return valueLineColor;
    }

    public void setValueLineColor(int color) {
        valueLineColor = color;
    }
}
