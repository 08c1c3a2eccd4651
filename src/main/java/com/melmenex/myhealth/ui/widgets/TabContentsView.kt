/*
 * A card drawn as the body under a row of tabs, with square top corners and rounded bottom
 * corners. Its background, elevation, stroke color and corner radius are read from the
 * BaseAppTheme styleable by index. All styling happens once at construction; nothing changes
 * afterwards.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.getThemeDimension
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily

open class TabContentsView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : MaterialCardView(context, attrs) {

    init {
        applyShapeAppearance()
        // Indices 34 and 36 are the same ones TabView uses for an unselected tab, so this body and
        // an unselected tab share background and stroke colors.
        setCardBackgroundColor(themeColor(34))
        cardElevation = themeDimension(10)
        strokeColor = themeColor(36)
        strokeWidth = dpToPxInt(1)
    }

    private fun applyShapeAppearance() {
        val radius = themeDimension(7)
        // Only the corners are replaced; other settings of the existing shape model carry over
        // through toBuilder.
        shapeAppearanceModel = shapeAppearanceModel.toBuilder()
            .setTopLeftCornerSize(0f)
            .setTopRightCornerSize(0f)
            .setBottomLeftCorner(CornerFamily.ROUNDED, radius)
            .setBottomRightCorner(CornerFamily.ROUNDED, radius)
            .build()
    }

    // Reads a value at the given index of the BaseAppTheme styleable
    private fun themeColor(resource: Int) = context.getThemeColor(R.styleable.BaseAppTheme, resource)

    private fun themeDimension(resource: Int) = context.getThemeDimension(R.styleable.BaseAppTheme, resource)
}
