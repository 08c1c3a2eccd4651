// Stand-in for FitChart (com.txusballesteros:FitChart), which is not served: it holds only the
// members the app calls.
package com.txusballesteros.widgets

/** One slice of a FitChart ring: a value out of the chart's 0-100 range and its colour. */
class FitChartValue(val value: Float, val color: Int)
