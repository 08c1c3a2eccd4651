// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.List;

/** Draws each line data set, in the order added: fill, line, then circles. */
public class LineChartRenderer {
    protected final LineDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Unlike the library, which draws circles in drawExtras, this stub draws fill, line and
     * circles all here, and it ignores the animator.
     */
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        // Every set is mapped with the left-axis transformer, whatever axis the set depends on.
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            LineDataSet lineSet = (LineDataSet) set;
            List<Entry> entries = lineSet.getEntries();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = trans.pixelX(entries.get(i).getX());
                float y = trans.pixelY(entries.get(i).getY());
                if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
            }
            if (lineSet.isDrawFilledEnabled()) {
                float fillY = trans.pixelY(lineSet.getFillFormatter().getFillLinePosition(set, mChart));
                Path fill = new Path(line);
                fill.lineTo(trans.pixelX(entries.get(entries.size() - 1).getX()), fillY);
                fill.lineTo(trans.pixelX(entries.get(0).getX()), fillY);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(lineSet.getFillColor());
                paint.setAlpha(lineSet.getFillAlpha());
                c.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            // A fixed 3-pixel stroke; the library takes the width from the set.
            paint.setStrokeWidth(3f);
            paint.setColor(lineSet.getColor());
            c.drawPath(line, paint);
            if (lineSet.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (Entry e : entries) {
                    float x = trans.pixelX(e.getX());
                    float y = trans.pixelY(e.getY());
                    paint.setColor(lineSet.getCircleColor());
                    // The circle radius is fixed at 8 and the hole is capped at 4, where the
                    // library reads both radii from the set.
                    c.drawCircle(x, y, 8f, paint);
                    if (lineSet.isDrawCircleHoleEnabled()) {
                        paint.setColor(lineSet.getCircleHoleColor());
                        c.drawCircle(x, y, Math.min(4f, lineSet.getCircleHoleRadius()), paint);
                    }
                }
            }
        }
    }
}
