/*
 * Draws one journal attachment tile in a list by binding a JournalAttachment according to its
 * subtype. Construction sets layout params and inflates journal_attachment_item. After that,
 * setItem looks up the image, overlay and icon views on each call and fills them. Add gets a
 * placeholder background and a tinted add icon. Local and Record get a loaded picture with an
 * overlay and a remove icon.
 */
package com.melmenex.myhealth.ui.journal.edit

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.melmenex.myhealth.ui.widgets.recyclerview.ItemLayoutView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.loadBase64Image
import com.melmenex.myhealth.util.loadImageFile
import com.centivo.participant.R
import app.ui.list.ItemBinder
import app.main.AppThemeAttrs

class JournalAttachmentItemView(parent: ViewGroup, layoutId: Int) : ItemLayoutView(parent, layoutId), ItemBinder<JournalAttachment> {

    init {
        // LinearLayout params with wrap-content in both directions are set before inflating, so
        // the tile takes the size of its content.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflateLayout()
    }

    override val layout: Int
        get() = R.layout.journal_attachment_item

    /**
     * Returns null if the id is missing or the view is not an ImageView, so the safe calls in
     * setItem skip that view instead of failing.
     */
    private fun getAttachmentImageView(): ImageView? {
        return try {
            findViewById<View>(R.id.journalAttachmentItemImage) as? ImageView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getOverlayImageView(): ImageView? {
        return try {
            findViewById<View>(R.id.journalAttachmentItemOverlay) as? ImageView
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun getIconImageView(): ImageView? {
        return try {
            findViewById<View>(R.id.journalAttachmentItemIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }
    }

    override fun setItem(item: JournalAttachment) {
        if (item is JournalAttachment.Add) {
            getAttachmentImageView()?.setImageResource(R.drawable.button_secondary_8_bg)
            getOverlayImageView()?.hideView()
            getIconImageView()?.setImageResource(R.drawable.ic_add_attachment)
            getIconImageView()?.showView()
            getIconImageView()?.imageTintList = ColorStateList.valueOf(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 30))
        } else if (item is JournalAttachment.Local) {
            getAttachmentImageView()?.loadImageFile(item.file, cornerRadius = 8)
            getOverlayImageView()?.let {
                it.setImageResource(R.drawable.attachment_overlay_dark_grey_15_bg)
                it.showView()
            }
            getIconImageView()?.setImageResource(R.drawable.ic_remove_attachment)
            getIconImageView()?.showView()
        } else if (item is JournalAttachment.Record) {
            getAttachmentImageView()?.loadBase64Image(item.base64Image, cornerRadius = 8)
            getOverlayImageView()?.let {
                // A deleted record is covered by the white 80 overlay and loses its icon.
                // Otherwise it looks like a local file, with the dark grey 15 overlay and the
                // remove icon visible.
                val resId = when (item.deleted) {
                    true -> R.drawable.attachment_overlay_white_80_bg
                    else -> R.drawable.attachment_overlay_dark_grey_15_bg
                }
                it.setImageResource(resId)
                it.showView()
            }
            getIconImageView()?.let {
                it.setImageResource(R.drawable.ic_remove_attachment)
                // GONE rather than INVISIBLE, so a deleted record's hidden icon also takes no
                // layout space.
                it.visibility = when(item.deleted) {
                    true -> View.GONE
                    else -> View.VISIBLE
                }
            }
        }
    }
}
