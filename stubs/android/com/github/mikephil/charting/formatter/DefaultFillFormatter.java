// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Says down to which y value a filled line is filled: zero, unless a subclass says otherwise. */
public class DefaultFillFormatter {
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return 0f;
    }
}
