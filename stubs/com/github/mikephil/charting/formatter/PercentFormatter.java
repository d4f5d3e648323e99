// Stand-in for MPAndroidChart's PercentFormatter (not served here; see PieChart.java): the chart
// stand-in draws no value labels, so this formats nothing.
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
