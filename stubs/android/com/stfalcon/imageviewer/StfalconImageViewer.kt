// Stand-in for StfalconImageViewer (com.github.stfalcon-studio:StfalconImageViewer), which is not
// served: it holds only the members the app calls. show() opens a full-screen dialog that pages
// through the images with the caller's loader.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    /** Loads one image into the viewer's image view. */
    fun interface ImageLoader<T> {
        fun loadImage(imageView: ImageView, image: T)
    }

    private var dialog: Dialog? = null

    fun show(): StfalconImageViewer<T> {
        val context = builder.context
        val pager = ViewPager(context).apply {
            adapter = object : PagerAdapter() {
                override fun getCount(): Int = builder.images.size
                override fun isViewFromObject(view: View, item: Any): Boolean = view === item
                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    ImageView(context).also {
                        builder.imageLoader.loadImage(it, builder.images[position])
                        container.addView(it)
                    }
                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    container.removeView(item as View)
                }
            }
        }
        dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(pager)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    class Builder<T>(
        internal val context: Context,
        internal val images: List<T>,
        internal val imageLoader: ImageLoader<T>
    ) {
        internal var transitionView: ImageView? = null

        /** The image the viewer opens from; the stand-in keeps it but does not animate. */
        fun withTransitionFrom(imageView: ImageView?): Builder<T> {
            transitionView = imageView
            return this
        }

        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).show()
    }
}
