// Stand-in for StfalconImageViewer's listener interfaces (com.github.stfalcon-studio:StfalconImageViewer,
// not served): only the two types app/gallery/ImageCarouselState names.
package com.stfalcon.imageviewer.listeners

/** Told the position of the image the viewer now shows. */
fun interface OnImageChangeListener {
    fun onImageChange(position: Int)
}

/** Told when the viewer is dismissed. */
fun interface OnDismissListener {
    fun onDismiss()
}
