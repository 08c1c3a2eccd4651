// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project because the
// library is not served: it holds only the members the app calls.
package com.github.mikephil.charting.components;

/** The chart's description text; this stand-in does not draw one (the app switches it off). */
public class Description extends ComponentBase {
}
