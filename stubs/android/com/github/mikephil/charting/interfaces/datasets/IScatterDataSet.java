// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set a ScatterData holds (ScatterDataSet). */
public interface IScatterDataSet {
}
