// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/** Draws each value as a circle or square of its set's colour and size. */
public class ScatterChart extends BarLineChartBase<ScatterData> {
    public enum ScatterShape { SQUARE, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ScatterDataSet set = (ScatterDataSet) mData.getSet(i);
            float half = set.getScatterShapeSize() / 2f;
            paint.setColor(set.getColor());
            for (Entry e : set.getEntries()) {
                MPPointF p = pixelOf(e);
                if (set.getScatterShape() == ScatterShape.CIRCLE) {
                    canvas.drawCircle(p.x, p.y, half, paint);
                } else {
                    canvas.drawRect(p.x - half, p.y - half, p.x + half, p.y + half, paint);
                }
            }
        }
    }
}
