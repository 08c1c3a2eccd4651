package com.melmenex.myhealth.util

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Fades the view in over the platform's medium animation time.
 */
fun View.showWithFade() {
    showView(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
}

/**
 * Fades the view out over the platform's medium animation time; it is GONE at the end.
 */
fun View.hideWithFade() {
    hideView(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
}

fun View.setVisibleAnimated(visible: Boolean) {
    if (visible) showWithFade() else hideWithFade()
}

/**
 * Restarts the view's alpha from 0 and animates it to fully opaque.
 */
fun View.animateAlpha() {
    alpha = 0f
    animate().alpha(1f).setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
}

/**
 * Dimmed uses the same 0.4 alpha as disableView, but leaves the view enabled.
 */
fun View.setDimmed(dimmed: Boolean) {
    alpha = if (dimmed) 0.4f else 1f
}

/**
 * Enables the view once the current frame is done, after the pending layout and input events.
 */
fun enableViewDelayed(view: View) {
    view.post { view.enableView() }
}

fun disableViewDelayed(view: View) {
    view.post { view.disableView() }
}

/**
 * Sets the text and shows the view, also when the text is empty.
 */
fun TextView?.setTextAndShow(text: String?) {
    this?.text = text
    this?.showView()
}

/**
 * A plain dialog with the title, the message and an OK button that closes it.
 */
fun Activity.showAlertDialog(title: String, message: String) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
        .show()
}
