// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.animation;

/** Charts here draw at once, so the animator holds nothing. */
public class ChartAnimator {
}
