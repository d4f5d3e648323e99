// Stand-in for MPAndroidChart's Easing (not served here; see PieChart.java).
package com.github.mikephil.charting.animation;

public class Easing {
    /**
     * Only EaseInSine exists here; MPAndroidChart offers many more.
     */
    public enum EasingOption {
        EaseInSine
    }
}
