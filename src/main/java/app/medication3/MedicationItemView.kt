/*
 * A list row that inflates one of three layouts, chosen by itemType once at construction, then
 * fills it from a MedicationItem through the ItemBinder setItem call. Each child view is looked up
 * afresh on every access, so binding against the wrong layout, or the skeleton, finds no views and
 * changes nothing. setItem dispatches on the sealed subtype: scheduled rows use the item's flags
 * to show or hide icons and labels, while unscheduled rows only set care plan, thumbnail, name and
 * reason.
 */
package app.medication3

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.main.AppThemeAttrs
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.TagView
import com.melmenex.myhealth.util.getThemeResourceId
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

class MedicationItemView(
    parent: ViewGroup,
    private val itemType: Int
) : LinearLayout(parent.context), ItemBinder<MedicationItem> {

    /**
     * An empty url shows the theme's default image instead of calling loadImage; a null ImageView,
     * as when the inflated layout lacks a thumbnail, makes both branches do nothing.
     */
    private fun loadThumbnail(thumbnailImageView: ImageView?, url: String) {
        if (url.isNotEmpty()) {
            // Only remotely loaded images get the corner radius of 5; the default resource is set
            // as is.
            thumbnailImageView?.loadImage(url, cornerRadius = 5)
        } else {
            thumbnailImageView?.setImageResource(defaultThumbnail)
        }
    }

    /**
     * Resolved from the current theme on every read, so the fallback follows the context's theme
     * rather than a fixed drawable.
     */
    private val defaultThumbnail: Int
        get() = context.getThemeResourceId(AppThemeAttrs.AppTheme, 55)

    // 1 = scheduled, 2 = unscheduled, anything else shows the skeleton placeholder
    private val layout: Int
        get() = when (itemType) {
            1 -> R.layout.medication_item_scheduled
            2 -> R.layout.medication_item_unscheduled
            else -> R.layout.medication_item_skeleton
        }

    // Each view lookup yields null when the view is missing or of another type
    private val scheduledCarePlanIconImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledCarePlanIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledCarePlanNameTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledCarePlanName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledChevronImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledChevron) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledNameTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledNotTakenTagView: TagView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledNotTaken) as? TagView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledReasonTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledReason) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledRemindersImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledReminders) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledTakenIconImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledTakenIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledTakenTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledTaken) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledThumbnailImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledThumbnail) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scheduledTimeTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemScheduledTimestamp) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val unscheduledCarePlanIconImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.medicationItemUnscheduledCarePlanIcon) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val unscheduledCarePlanNameTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemUnscheduledCarePlanName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val unscheduledNameTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemUnscheduledName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val unscheduledReasonTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.medicationItemUnscheduledReason) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val unscheduledThumbnailImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.medicationItemUnscheduledThumbnail) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private fun setScheduledItem(medication: MedicationItem.Scheduled) {
        // The care plan icon depends only on whether the name is null, while the name view itself
        // is left to setTextOrHide with the same value.
        scheduledCarePlanIconImageView?.setVisible(medication.carePlanName != null)
        scheduledCarePlanNameTextView?.setTextOrHide(medication.carePlanName)
        loadThumbnail(scheduledThumbnailImageView, medication.image)
        scheduledNameTextView?.text = medication.name
        scheduledTimeTextView?.text = medication.timeLabel
        scheduledChevronImageView?.setVisible(medication.showChevron)
        // showTaken drives both the taken icon here and the taken text below, so the two are
        // always shown or hidden together.
        scheduledTakenIconImageView?.setVisible(medication.showTaken)
        scheduledRemindersImageView?.setVisible(medication.showReminders)
        // The label is assigned before visibility whatever the flag, so a hidden tag still holds
        // the latest label if it is shown later.
        scheduledNotTakenTagView?.run {
            text = medication.notTakenLabel
            setVisible(medication.showNotTaken)
        }
        scheduledTakenTextView?.run {
            text = medication.takenLabel
            setVisible(medication.showTaken)
        }
        scheduledReasonTextView?.setTextOrHide(medication.reasonForUse)
    }

    private fun setUnscheduledItem(medication: MedicationItem.Unscheduled) {
        // Same null check as the scheduled row; the only flag-free visibility rule an unscheduled
        // item has.
        unscheduledCarePlanIconImageView?.setVisible(medication.carePlanName != null)
        unscheduledCarePlanNameTextView?.setTextOrHide(medication.carePlanName)
        loadThumbnail(unscheduledThumbnailImageView, medication.image)
        unscheduledNameTextView?.text = medication.name
        unscheduledReasonTextView?.setTextOrHide(medication.reasonForUse)
    }

    /**
     * The item's subtype, not itemType, picks the setter; if they disagree, say an Unscheduled
     * item bound to a view built with itemType 1, every lookup returns null and the row keeps its
     * old content.
     */
    override fun setItem(item: MedicationItem) {
        when (item) {
            is MedicationItem.Scheduled -> setScheduledItem(item)
            is MedicationItem.Unscheduled -> setUnscheduledItem(item)
        }
    }

    /**
     * Inflation has to happen here, before any setItem call, because all the view lookups search
     * this view's children and find nothing until the layout is attached.
     */
    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Passing this as root attaches the chosen layout's views directly under this vertical
        // LinearLayout, which spans the parent's width and wraps its height.
        inflate(context, layout, this)
    }
}
