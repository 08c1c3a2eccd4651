// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/** Draws its data sets as lines through its renderer, which the app may replace. */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    private LineChartRenderer renderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LineData getLineData() { return getData(); }

    public LineChartRenderer getRenderer() { return renderer; }
    public void setRenderer(LineChartRenderer renderer) { this.renderer = renderer; }

    @Override
    protected void drawData(Canvas canvas) {
        renderer.drawData(canvas);
    }
}
