/*
 * Builds an empty-state panel from empty_state_view with a title, a message, an optional image, an
 * optional Lottie animation and an optional arrow, all set from EmptyStateView XML attributes in
 * init. The image and animation properties are write-only: their getters return null, and setting
 * them shows or hides the matching view.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class EmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private var imageView: ImageView? = null
    private var lottieAnimationView: LottieAnimationView? = null
    private var titleTextView: BetterTextView? = null
    private var messageTextView: BetterTextView? = null
    private var arrowImageView: ImageView? = null

    var title: String
        get() = titleTextView?.text?.toString() ?: ""
        set(value) {
            titleTextView?.text = value
        }

    var message: String
        get() = messageTextView?.text?.toString() ?: ""
        set(value) {
            messageTextView?.text = value
        }

    /**
     * Null or 0 hides the image, and 0 is also what a missing XML attribute yields through the
     * default in init.
     */
    var imageResource: Int?
        get() = null
        set(value) {
            if (value != null && value != 0) {
                imageView?.setImageResource(value)
                imageView?.showView()
            } else {
                imageView?.hideView()
            }
        }

    /**
     * A non-null value loads, starts and shows the animation, while null hides it. Nothing here
     * hides the static image, so both can be visible at once.
     */
    var lottieAnimation: String?
        get() = null
        set(value) {
            if (value != null) {
                lottieAnimationView?.let {
                    it.setAnimation(value)
                    it.playAnimation()
                    it.showView()
                }
            } else {
                lottieAnimationView?.hideView()
            }
        }

    init {
        inflate(context, R.layout.empty_state_view, this)
        // Each as? cast leaves its field null if the id is missing or has another type, and every
        // later use then skips that view.
        imageView = findViewById<View>(R.id.emptyStateViewIcon) as? ImageView
        lottieAnimationView = findViewById<View>(R.id.emptyStateViewAnimation) as? LottieAnimationView
        titleTextView = findViewById<View>(R.id.emptyStateViewTitle) as? BetterTextView
        messageTextView = findViewById<View>(R.id.emptyStateViewMessage) as? BetterTextView
        arrowImageView = findViewById<View>(R.id.emptyStateViewArrow) as? ImageView

        // Attributes are read by their index within R.styleable.EmptyStateView
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.EmptyStateView)

        title = attributes.getString(4) ?: ""
        message = attributes.getString(3) ?: ""
        imageResource = attributes.getResourceId(0, 0)
        lottieAnimation = attributes.getString(2)

        // The arrow shows only when the attribute is true; otherwise it is GONE and takes no
        // space.
        val arrow = attributes.getBoolean(1, false)
        arrowImageView?.visibility = if (!arrow) View.GONE else View.VISIBLE

        attributes.recycle()
    }
}
