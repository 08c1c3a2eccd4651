/*
 * Rebuilds a chart legend inside a ConstraintLayout, with one text label and one marker view per
 * legend item. The labels form a single horizontal chain pinned 30dp above the parent's bottom
 * edge. Each marker is constrained against its own label, either as a dot or square to its left or
 * as a short bar under it. createColorDot supplies the bitmap for circle markers, filled with the
 * item colour or gray.
 */
package app.chart2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.models.showboat.ChartLegendItem
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.parseColorOrDefault
import com.centivo.participant.R
import kotlin.math.min

fun drawLegend(layout: ConstraintLayout, chartLegends: List<ChartLegendItem>) {
    // Existing legend views are cleared, so repeated calls replace the legend rather than append
    // to it.
    layout.removeAllViews()
    val marginDp = 30
    val imageViewList: MutableList<ImageView> = mutableListOf()
    val textViewList: MutableList<TextView> = mutableListOf()

    // Every view gets its generated id in this first pass. The layout pass below links each label
    // to the next label's id before that label has been added.
    chartLegends.forEach {
        imageViewList.add(ImageView(layout.context).apply { id = View.generateViewId() })
        textViewList.add(
            TextView(
                layout.context,
                null,
                0,
                R.style.LegendText
            ).apply {
                id = View.generateViewId()
                text = it.label
            })
    }

    if (imageViewList.size > 0) {
        for (index in 0 until imageViewList.size) {
            val circle = imageViewList[index]
            val textView = textViewList[index]
            val addLine = chartLegends[index]

            textView.layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                horizontalBias = 0.5f

                bottomMargin = circle.dpToPxInt(marginDp)
                // Neighbours link to each other in both directions, which is what makes the labels
                // a chain. With three items, A starts at the parent and ends at B, B sits between
                // A and C, and C ends at the parent. A single item is pinned to both parent edges.
                if (index == 0) {
                    horizontalChainStyle = 0
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    if (textViewList.size > 1)
                        endToStart = textViewList[index + 1].id
                    else
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                } else if (index == imageViewList.size - 1) {
                    startToEnd = textViewList[index - 1].id
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                } else {
                    startToEnd = textViewList[index - 1].id
                    endToStart = textViewList[index + 1].id
                }
            }
            layout.addView(textView)


            // Only non-circle shapes get a background colour: the item colour when set, gray
            // otherwise. A circle keeps a transparent background so the round bitmap shows
            // instead.
            if (addLine.color != null && addLine.shape != "circle") {
                circle.setBackgroundColor(parseColorOrDefault(addLine.color))
            } else if (addLine.shape != "circle") {
                circle.setBackgroundColor(
                    ContextCompat.getColor(
                        layout.context,
                        R.color.gray
                    )
                )
            }

            // Squares and circles are 8dp boxes, vertically centred on the label and 12 pixels to
            // its left. Any other shape, null included, becomes a 40 by 3dp bar centred under the
            // label with a 12-pixel gap.
            circle.layoutParams = when (addLine.shape) {
                "square" -> {
                    ConstraintLayout.LayoutParams(
                        layout.dpToPxInt(8),
                        layout.dpToPxInt(8)
                    ).apply {
                        topToTop = textView.id
                        bottomToBottom = textView.id
                        endToStart = textView.id
                        marginEnd = 12
                    }
                }
                "circle" -> {
                    ConstraintLayout.LayoutParams(
                        layout.dpToPxInt(8),
                        layout.dpToPxInt(8)
                    ).apply {
                        topToTop = textView.id
                        bottomToBottom = textView.id
                        endToStart = textView.id
                        marginEnd = 12
                    }.apply {
                        // The bitmap is set on the image view while its layout params are built;
                        // the value of this block is still the params object.
                        circle.setImageBitmap(
                            createColorDot(
                                addLine.color,
                                circle.context
                            )
                        )
                    }
                }
                else -> {
                    ConstraintLayout.LayoutParams(
                        layout.dpToPxInt(40),
                        layout.dpToPxInt(3)
                    ).apply {
                        topToBottom = textView.id
                        endToEnd = textView.id
                        startToStart = textView.id
                        topMargin = 12
                    }
                }
            }

            layout.addView(circle)
        }
    }
}

/**
 * Draws an anti-aliased filled circle on a 500 by 500 transparent bitmap, leaving the corners
 * transparent; the image view scales it into its 8dp box.
 */
fun createColorDot(color: String?, context: Context): Bitmap {

    val bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(bitmap)

    canvas.drawColor(Color.TRANSPARENT)

    val paint = Paint()
    paint.style = Paint.Style.FILL

    if (color != null) {
        // A null colour uses the gray resource; any other string goes through parseColorOrDefault.
        paint.color = parseColorOrDefault(color)
    } else {
        paint.color = ContextCompat.getColor(
            context,
            R.color.gray
        )
    }

    paint.isAntiAlias = true

    // min(500, 250) gives 250, half the side, so the circle touches all four edges of the square
    // bitmap.
    val radius = min(canvas.width, canvas.height / 2)

    val centerX = (canvas.width / 2).toFloat()
    val centerY = (canvas.height / 2).toFloat()

    canvas.drawCircle(centerX, centerY, radius.toFloat(), paint)

    return bitmap
}
