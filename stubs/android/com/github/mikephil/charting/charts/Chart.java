// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view that draws its data. A tap selects the nearest value: the listener hears of it, and the
 * marker, when there is one and markers are on, is filled for it and drawn at it.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private MarkerView marker;
    private boolean drawMarkers = true;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;
    private Entry highlightedEntry;
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPaint.setColor(Color.rgb(247, 189, 51));
        noDataPaint.setTextSize(36f);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
    }

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        highlight = null;
        highlightedEntry = null;
        invalidate();
    }

    /** Drops the data and the selection. */
    public void clear() {
        setData(null);
    }

    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public MarkerView getMarker() { return marker; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public boolean isDrawMarkersEnabled() { return drawMarkers; }
    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }
    public boolean isHighlightPerTapEnabled() { return highlightPerTap; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public ChartAnimator getAnimator() { return mAnimator; }

    /** Room added around the content, in pixels. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        // This stub keeps these values as pixels, whereas MPAndroidChart takes them in dp and
        // converts them to pixels.
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    /** Lays out the view port and draws axes and data; called only when there is data. */
    protected abstract void drawChart(Canvas canvas);

    /** Where entry e is drawn, in pixels, after drawChart. */
    protected abstract MPPointF pixelOf(Entry e);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, noDataPaint);
            return;
        }
        drawChart(canvas);
        if (drawMarkers && marker != null && highlightedEntry != null) {
            MPPointF p = pixelOf(highlightedEntry);
            marker.draw(canvas, p.x, p.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || mData == null) return super.onTouchEvent(event);
        // This stub handles only a finished tap; it has no drag, pinch zoom or fling, which
        // MPAndroidChart's touch handling also covers.
        if (event.getAction() == MotionEvent.ACTION_UP) selectNearest(event.getX(), event.getY());
        return true;
    }

    private void selectNearest(float px, float py) {
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.getSet(i).getEntries()) {
                MPPointF p = pixelOf(e);
                // The tap selects the entry whose drawn point is nearest in straight-line pixel
                // distance. A second tap on the selected value keeps it selected here, whereas
                // MPAndroidChart clears the selection then.
                float d = (p.x - px) * (p.x - px) + (p.y - py) * (p.y - py);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null) {
            highlight = null;
            highlightedEntry = null;
            if (listener != null) listener.onNothingSelected();
        } else {
            highlight = new Highlight(best.getX(), best.getY(), bestSet);
            highlightedEntry = best;
            // In this stub the marker is filled only here, on a tap, even when markers are off;
            // MPAndroidChart refreshes it for the highlighted entry on each draw.
            if (marker != null) marker.refreshContent(best, highlight);
            if (listener != null) listener.onValueSelected(best, highlight);
        }
        invalidate();
    }
}
