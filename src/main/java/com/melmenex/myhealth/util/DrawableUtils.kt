/*
 * Loads drawable resources and tints them with a color resource through the AndroidX compatibility
 * helpers.
 */
package com.melmenex.myhealth.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun getTintedDrawable(context: Context, @DrawableRes resId: Int, @ColorRes colorId: Int): Drawable {
    // The cast throws if getDrawable returns null for the resource id, so this never returns a
    // nullable drawable.
    val drawable = ContextCompat.getDrawable(context, resId) as Drawable
    return tintDrawable(context, drawable, colorId)
}

fun tintDrawable(context: Context, drawable: Drawable, @ColorRes colorId: Int): Drawable {
    // The drawable passed in is tinted in place, and the same instance is returned.
    DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId))
    return drawable
}
