/*
 * Shows a modal dialog that asks the user to take a photo or pick one from the gallery, and
 * reports the choice through a callback. The constructor inflates the layout, sizes it and sets
 * the localized texts and click handlers. showWithSelection must be called to store the callback
 * and open the dialog. The camera and gallery buttons close the dialog and then pass their
 * PhotoSource to that callback. Cancel only closes it, so no choice is reported.
 */
package com.melmenex.myhealth.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.centivo.participant.R
import app.tour.LoadingDialog

class PhotoSourceDialog(context: Context, i18n: Localizer) : LoadingDialog(context, i18n) {
    /**
     * Stays null until showWithSelection runs, so a choice made before then still dismisses the
     * dialog but reports nothing.
     */
    private var onSelection: ((PhotoSource) -> Unit)? = null

    /**
     * Looked up again on every access; the result is null if the layout lacks the id or the view
     * is not a ButtonView, and the set-up below then skips that button.
     */
    private val galleryButton: ButtonView?
        get() = findViewById<View>(R.id.photoSourceDialogGallery) as? ButtonView
    private val cameraButton: ButtonView?
        get() = findViewById<View>(R.id.photoSourceDialogCamera) as? ButtonView
    private val titleView: BetterTextView?
        get() = findViewById<View>(R.id.photoSourceDialogTitle) as? BetterTextView
    private val cancelButton: ButtonView?
        get() = findViewById<View>(R.id.photoSourceDialogCancel) as? ButtonView

    init {
        val contentView = inflateContentView()

        // The dialog fills the window width minus a 50dp margin. For example, a 1080-pixel-wide
        // window where dpToPxInt(50) gives 150 yields a 930-pixel-wide dialog.
        val dialogWidth = this.context.getWindowSize().width - contentView.dpToPxInt(50)
        val layoutParams = ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Taps outside the dialog do not close it, so the user has to pick a button.
        setCanceledOnTouchOutside(false)
        setContentView(contentView, layoutParams)

        titleView?.text = localize(R.string.photoSource)

        cameraButton?.apply {
            text = localize(R.string.takeAPhoto)
            setOnClickListener {
                dismiss()
                onSelection?.invoke(PhotoSource.CAMERA)
            }
        }

        galleryButton?.apply {
            text = localize(R.string.selectPhotoFromGallery)
            setOnClickListener {
                dismiss()
                onSelection?.invoke(PhotoSource.GALLERY)
            }
        }

        cancelButton?.apply {
            text = localize(R.string.cancelButton)
            setOnClickListener { dismiss() }
        }
    }

    /**
     * Inflated with no parent because the width and height are supplied by the layout params
     * passed to setContentView instead.
     */
    @SuppressLint("InflateParams")
    private fun inflateContentView(): View {
        return layoutInflater.inflate(R.layout.photo_source_dialog, null)
    }

    /**
     * Each call replaces the previously stored callback.
     */
    fun showWithSelection(onSelection: (PhotoSource) -> Unit) {
        this.onSelection = onSelection
        show()
    }

    enum class PhotoSource {
        CAMERA,
        GALLERY
    }

    companion object
}
