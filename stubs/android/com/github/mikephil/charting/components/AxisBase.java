// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis: its range (set, or taken from the data), its label positions (mEntries) and how they
 * are drawn and written.
 */
public class AxisBase extends ComponentBase {
    /** Label positions, in axis values; mEntryCount of them are in use. */
    public float[] mEntries = new float[0];
    public int mEntryCount;

    private float axisMinimum;
    private float axisMaximum;
    private boolean customMinimum;
    private boolean customMaximum;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private int gridColor = Color.rgb(200, 200, 200);
    private float gridLineWidth = 1f;
    private DashPathEffect gridDashPathEffect;
    private IAxisValueFormatter valueFormatter;

    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; }

    /** With force set, exactly count labels are spread evenly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public int getGridColor() { return gridColor; }
    public float getGridLineWidth() { return gridLineWidth; }
    public DashPathEffect getGridDashPathEffect() { return gridDashPathEffect; }

    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }

    /** The text of label i: through the formatter, else the number. */
    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return String.format(java.util.Locale.getDefault(), "%." + decimals + "f", value);
    }

    /** Decimals that tell the labels apart: as many as the step between two labels has. */
    private int decimals;

    /** Takes the data's range where no minimum or maximum was set, then places the labels. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMinimum) axisMinimum = dataMin;
        if (!customMaximum) axisMaximum = dataMax;
        if (axisMaximum == axisMinimum) {
            axisMaximum += 1f;
            if (!customMinimum) axisMinimum -= 1f;
        }
        computeEntries();
    }

    private void computeEntries() {
        float min = axisMinimum;
        float range = axisMaximum - min;
        if (labelCount <= 0 || range <= 0f || Float.isInfinite(range)) {
            mEntries = new float[0];
            mEntryCount = 0;
            return;
        }
        if (forceLabels || labelCount == 1) {
            mEntryCount = labelCount;
            mEntries = new float[labelCount];
            float step = labelCount == 1 ? 0f : range / (labelCount - 1);
            for (int i = 0; i < labelCount; i++) mEntries[i] = min + step * i;
            setDecimals(step);
            return;
        }
        // About labelCount steps, each rounded to one significant digit (above 5 it becomes the next power of ten).
        double raw = range / (double) labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double interval = Math.round(raw / magnitude) * magnitude;
        if (interval > 5 * magnitude) interval = 10 * magnitude;
        if (granularity > 0f && interval < granularity) interval = granularity;
        else if (granularity > 0f) interval = Math.ceil(interval / granularity) * granularity;
        double first = Math.ceil(min / interval) * interval;
        int n = 0;
        for (double v = first; v <= axisMaximum + 1e-6; v += interval) n++;
        mEntryCount = n;
        mEntries = new float[n];
        for (int i = 0; i < n; i++) mEntries[i] = (float) (first + interval * i);
        setDecimals(interval);
    }

    private void setDecimals(double step) {
        decimals = step <= 0 || step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-9);
    }
}
