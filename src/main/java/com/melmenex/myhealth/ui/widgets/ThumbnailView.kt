/*
 * An image thumbnail that can show a delete or a remove button over the picture, chosen by a mode
 * read once from layout attributes. Images arrive either as a file or as a Base64 string and are
 * handed to loading helpers for the inner image view. Callers attach separate lambdas for taps on
 * the image, the delete button and the remove button.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadBase64Image
import com.melmenex.myhealth.util.loadImageFile
import com.centivo.participant.R
import java.io.File

class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Holds one of the companion constants; the attribute default of 1 equals MODE_SELECT.
     */
    private var mode: Int = MODE_SELECT

    init {
        inflate(this.context, R.layout.thumbnail_view, this)
        this.context.obtainStyledAttributes(attrs, R.styleable.ThumbnailView).run {
            mode = getInt(0, 1)
            recycle()
        }
        // The mode is not changed after construction, so button visibility is decided only here.
        updateButtonVisibility()
    }

    private val imageView
        get() = findViewById<ImageView>(R.id.thumbnailViewImage)

    private val deleteImageButton
        get() = findViewById<ImageButton>(R.id.thumbnailViewDelete)

    private val removeImageButton
        get() = findViewById<ImageButton>(R.id.thumbnailViewRemove)

    var imageFile: File?
        get() = null
        set(value) {
            // A null file is ignored and the current image stays.
            value?.let { imageView?.loadImageFile(value) }
        }

    var base64Image: String
        get() = ""
        set(value) {
            imageView?.loadBase64Image(value)
        }

    private fun updateButtonVisibility() {
        when (mode) {
            MODE_REMOVE -> {
                deleteImageButton?.hideView()
                removeImageButton?.showView()
            }
            MODE_DELETE -> {
                deleteImageButton?.showView()
                removeImageButton?.hideView()
            }
            else -> {
                deleteImageButton?.hideView()
                removeImageButton?.hideView()
            }
        }
    }

    /**
     * The listener goes on the inner image view rather than this layout, so only taps that reach
     * the image call it.
     */
    fun setOnClickListener(onClicked: () -> Unit) {
        imageView?.setOnClickListener {
            onClicked()
        }
    }

    fun setOnDeleteListener(onDelete: () -> Unit) {
        deleteImageButton?.setOnClickListener {
            onDelete()
        }
    }

    fun setOnRemoveListener(onRemove: () -> Unit) {
        removeImageButton?.setOnClickListener {
            onRemove()
        }
    }

    private companion object {
        const val MODE_DELETE = 3
        const val MODE_REMOVE = 2
        const val MODE_SELECT = 1
    }
}
