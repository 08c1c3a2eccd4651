// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import java.util.List;

/** Entries drawn as separate shapes. */
public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.SQUARE;
    private float scatterShapeSize = 15f;
    private int scatterShapeHoleColor;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
        scatterShapeHoleColor = getColor();
    }

    public ScatterChart.ScatterShape getScatterShape() { return shape; }
    public void setScatterShape(ScatterChart.ScatterShape shape) { this.shape = shape; }
    public float getScatterShapeSize() { return scatterShapeSize; }
    public void setScatterShapeSize(float size) { scatterShapeSize = size; }
    public int getScatterShapeHoleColor() { return scatterShapeHoleColor; }
    public void setScatterShapeHoleColor(int color) { scatterShapeHoleColor = color; }
}
