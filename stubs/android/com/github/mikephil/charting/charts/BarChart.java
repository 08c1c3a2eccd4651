// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Transformer;

/** Draws each value as a bar from zero (or the axis floor) up to it, 0.85 x units wide. */
public class BarChart extends BarLineChartBase<BarData> {
    private final Paint paint = new Paint();
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps whole bars inside the x range; the flag is kept, bars are clipped to the content. */
    public void setFitBars(boolean enabled) { fitBars = enabled; }

    @Override
    protected void drawData(Canvas canvas) {
        Transformer trans = getTransformer(YAxis.AxisDependency.LEFT);
        float halfWidth = Math.abs(trans.pixelX(1f) - trans.pixelX(0f)) * 0.85f / 2f;
        float base = Math.min(trans.pixelY(Math.max(0f, getAxisLeft().getAxisMinimum())), mViewPortHandler.contentBottom());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<?> set = mData.getSet(i);
            paint.setColor(set.getColor());
            for (Entry e : set.getEntries()) {
                float x = trans.pixelX(e.getX());
                canvas.drawRect(x - halfWidth, Math.min(trans.pixelY(e.getY()), base), x + halfWidth, base, paint);
            }
        }
    }
}
