// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import java.util.List;

/** Draws the one data set as slices, clockwise from the top, each with its value and label. */
public class PieChart extends Chart<PieData> {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Turning by touch; this stand-in never turns, it keeps the flag. */
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public boolean isDrawHoleEnabled() { return drawHole; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    /**
     * This stub uses the size as pixels, whereas MPAndroidChart converts it from dp.
     */
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }

    private float radius() { return Math.min(getWidth(), getHeight()) / 2f * 0.9f; }

    private float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry e : entries) total += e.getY();
        return total == 0f ? 1f : total;
    }

    /** The middle angle of entry e's slice, in degrees clockwise from the right. */
    private float midAngle(PieEntry target) {
        List<PieEntry> entries = mData.getDataSet().getEntries();
        float angle = -90f;
        for (PieEntry e : entries) {
            float sweep = e.getY() / total(entries) * 360f;
            if (e == target) return angle + sweep / 2f;
            angle += sweep;
        }
        return angle;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / total(entries) * 360f;
            slicePaint.setColor(set.getColor(i));
            // Here the slice space is taken off the sweep as degrees. MPAndroidChart reads it as a
            // distance in dp and turns it into an angle for each slice.
            canvas.drawArc(oval, angle + set.getSliceSpace() / 2f, Math.max(0f, sweep - set.getSliceSpace()), true, slicePaint);
            angle += sweep;
        }
        if (drawHole) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r / 2f, slicePaint);
        }
        IValueFormatter formatter = mData.getValueFormatter();
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            MPPointF p = pixelOf(e);
            if (set.isDrawValuesEnabled()) {
                String value = formatter != null ? formatter.getFormattedValue(e.getY(), e, 0, mViewPortHandler) : String.valueOf(e.getY());
                textPaint.setColor(mData.getValueTextColor());
                textPaint.setTextSize(mData.getValueTextSize());
                canvas.drawText(value, p.x, p.y, textPaint);
            }
            if (e.getLabel() != null) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTextSize(entryLabelTextSize);
                canvas.drawText(e.getLabel(), p.x, p.y + entryLabelTextSize + 4f, textPaint);
            }
        }
    }

    @Override
    protected MPPointF pixelOf(Entry e) {
        // Because taps go through this point, a tap on the pie selects the slice whose label point
        // is nearest. MPAndroidChart instead picks the slice under the touch from its angle.
        double a = Math.toRadians(midAngle((PieEntry) e));
        float d = radius() * 0.7f;
        return new MPPointF(getWidth() / 2f + (float) (Math.cos(a) * d), getHeight() / 2f + (float) (Math.sin(a) * d));
    }
}
