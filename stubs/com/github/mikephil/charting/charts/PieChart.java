// Stand-in for MPAndroidChart's PieChart (not served here; a chart renderer not rebuilt): a View
// that draws each entry as a slice in its data set's colour, sized by its share of the total,
// with no labels and no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private PieData data;
    private boolean usePercentValues;
    private int entryLabelColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Stored but not drawn here; MPAndroidChart shows values as percentages.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /**
     * Only redraws; MPAndroidChart animates the slices in over the duration with the easing.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /**
     * No centre hole, labels or legend are drawn, unlike MPAndroidChart's defaults.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null) return;
        float total = 0;
        for (PieEntry entry : set.getValues()) total += entry.getValue();
        if (total <= 0) return;
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        List<Integer> colors = set.getColors();
        float start = -90;
        for (int i = 0; i < set.getValues().size(); i++) {
            float sweep = 360 * set.getValues().get(i).getValue() / total;
            paint.setColor(colors.isEmpty() ? 0xFF888888 : colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
