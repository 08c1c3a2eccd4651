// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;

/** A chart of x/y values with an x axis and left and right y axes. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private static final float AXIS_ROOM = 56f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer leftTransformer = new Transformer(mViewPortHandler);
    private final Transformer rightTransformer = new Transformer(mViewPortHandler);
    private final XAxisRenderer rendererXAxis = new XAxisRenderer(mViewPortHandler, xAxis, leftTransformer);
    private YAxisRenderer rendererLeftYAxis = new YAxisRenderer(mViewPortHandler, axisLeft, leftTransformer);
    private final YAxisRenderer rendererRightYAxis = new YAxisRenderer(mViewPortHandler, axisRight, rightTransformer);
    private boolean scaleEnabled = true;
    /**
     * Defaults to true in this stub, so the grey content background is drawn unless it is switched
     * off; MPAndroidChart defaults this to false.
     */
    private boolean drawGridBackground = true;
    private boolean clipValuesToContent = true;
    private final Paint gridBackgroundPaint = new Paint();

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    public Transformer getTransformer(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? rightTransformer : leftTransformer;
    }

    public XAxisRenderer getRendererXAxis() { return rendererXAxis; }
    public YAxisRenderer getRendererLeftYAxis() { return rendererLeftYAxis; }
    public void setRendererLeftYAxis(YAxisRenderer renderer) { rendererLeftYAxis = renderer; }

    /** Pinch and drag zoom; this stand-in never zooms, it keeps the flag. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public boolean isScaleEnabled() { return scaleEnabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setClipValuesToContent(boolean enabled) { clipValuesToContent = enabled; }

    /** Draws the data sets inside the view port. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void drawChart(Canvas canvas) {
        // The side and bottom room here is fixed: 56 px for an axis that shows labels, else 8 px.
        // MPAndroidChart instead measures the label text and the legend to size its offsets.
        float left = (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled() ? AXIS_ROOM : 8f) + mExtraLeft;
        float right = (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled() ? AXIS_ROOM : 8f) + mExtraRight;
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), left, 16f + mExtraTop, right, AXIS_ROOM / 2f + 8f + mExtraBottom);
        float[] b = mData.bounds();
        xAxis.calculate(b[0], b[1]);
        axisLeft.calculate(b[2], b[3]);
        axisRight.calculate(b[2], b[3]);
        leftTransformer.prepare(xAxis.getAxisMinimum(), xAxis.getAxisMaximum(), axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        rightTransformer.prepare(xAxis.getAxisMinimum(), xAxis.getAxisMaximum(), axisRight.getAxisMinimum(), axisRight.getAxisMaximum());

        if (drawGridBackground) canvas.drawRect(mViewPortHandler.getContentRect(), gridBackgroundPaint);
        rendererXAxis.renderGridLines(canvas);
        rendererLeftYAxis.renderGridLines(canvas);
        rendererRightYAxis.renderGridLines(canvas);
        rendererXAxis.renderAxisLine(canvas);
        rendererLeftYAxis.renderAxisLine(canvas);
        rendererRightYAxis.renderAxisLine(canvas);

        int restore = canvas.save();
        if (clipValuesToContent) canvas.clipRect(mViewPortHandler.getContentRect());
        drawData(canvas);
        canvas.restoreToCount(restore);

        rendererXAxis.renderAxisLabels(canvas);
        rendererLeftYAxis.renderAxisLabels(canvas);
        rendererRightYAxis.renderAxisLabels(canvas);
    }

    @Override
    protected MPPointF pixelOf(Entry e) {
        return new MPPointF(leftTransformer.pixelX(e.getX()), leftTransformer.pixelY(e.getY()));
    }
}
