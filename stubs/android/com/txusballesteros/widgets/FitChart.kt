// Stand-in for FitChart (com.txusballesteros:FitChart), which is not served: it holds only the
// members the app calls. It draws the values as arcs of a ring out of 0-100.
package com.txusballesteros.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class FitChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var values: List<FitChartValue> = emptyList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
    }
    private val bounds = RectF()

    /** A single value out of 100, drawn in the view's accent colour. */
    fun setValue(value: Float) {
        setValues(listOf(FitChartValue(value, Color.DKGRAY)))
    }

    fun setValues(values: Collection<FitChartValue>) {
        this.values = values.toList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = minOf(width, height) / 10f
        paint.strokeWidth = stroke
        bounds.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        var start = -90f
        values.forEach { value ->
            val sweep = value.value.coerceIn(0f, 100f) * 3.6f
            paint.color = value.color
            canvas.drawArc(bounds, start, sweep, false, paint)
            start += sweep
        }
    }
}
