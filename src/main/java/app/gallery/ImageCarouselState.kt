package app.gallery

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.stfalcon.imageviewer.StfalconImageViewer.ImageLoader
import com.stfalcon.imageviewer.listeners.OnDismissListener
import com.stfalcon.imageviewer.listeners.OnImageChangeListener

/**
 * Holds a list of images and their loader, plus fixed display settings: a black background, page
 * zero, a zero-filled four-slot color array, and flags that are all true. imageView is the only
 * field that can change, and the listener and view fields are null.
 */
class ImageCarouselState<T>(
    val images: List<T>,
    val imageLoader: ImageLoader<T>
) {
    val backgroundColor: Int = Color.BLACK
    var imageView: ImageView? = null
    val currentPage: Int = 0
    val listener: OnImageChangeListener? = null

    val colors: IntArray = IntArray(4)
    val indicatorStyle: OnDismissListener? = null
    val overlayView: View? = null
    val scrollOffset: Int = 0

    val visible = true
    val animated = true
    val looping = true

}
