/*
 * Renders one list row for an AnalyticsEvent from the nutrition_item_view layout. setItem stores
 * the event and calls updateItemViews, which branches on the three subtypes. Item fills the text,
 * image and selection views, SearchAll shows only the search text, and Attribution shows only the
 * attribution text with web links made clickable. Each branch hides the views it does not use, so
 * a later setItem with a different subtype fully replaces what an earlier one showed. Every child
 * is looked up by id on each use with a safe cast, so a missing or differently typed view is
 * skipped.
 */
package events

import android.content.Context
import android.text.util.Linkify
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.util.LinkifyCompat
import app.main.AppThemeAttrs
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class NutritionItemView(context: Context) : ConstraintLayout(context), ItemBinder<AnalyticsEvent> {
    /**
     * Placeholder that keeps the property non-null before setItem. Nothing renders it, because
     * updateItemViews runs only from setItem.
     */
    private var item: AnalyticsEvent = AnalyticsEvent.Item(name = "")
    /**
     * Like every getter below, this repeats findViewById on each call. It returns null if the id
     * is absent or the view has another type.
     */
    private fun getBrandTextView(): BetterTextView? {
        return findViewById<View>(R.id.nutritionItemViewBrand) as? BetterTextView
    }

    private fun getCaloriesTextView(): BetterTextView? {
        return findViewById<View>(R.id.nutritionItemViewCalories) as? BetterTextView
    }

    private fun getTimeTextView(): BetterTextView? {
        return findViewById<View>(R.id.nutritionItemViewTime) as? BetterTextView
    }

    private fun getNameTextView(): BetterTextView? {
        return findViewById<View>(R.id.nutritionItemViewName) as? BetterTextView
    }

    private fun getServingSizeTextView(): BetterTextView? {
        return findViewById<View>(R.id.nutritionItemViewServing) as? BetterTextView
    }

    private fun getImageWrapperLayout(): FrameLayout? {
        return findViewById<View>(R.id.nutritionItemViewImageWrapper) as? FrameLayout
    }

    private fun getThumbnailImageView(): ImageView? {
        return findViewById<View>(R.id.nutritionItemViewThumbnail) as? ImageView
    }

    private fun getSelectedImageView(): ImageView? {
        return findViewById<View>(R.id.nutritionItemViewSelectedIcon) as? ImageView
    }

    private fun getUnSelectedImageView(): ImageView? {
        return findViewById<View>(R.id.nutritionItemViewUnSelectedIcon) as? ImageView
    }

    private fun getChevronImageView(): ImageView? {
        return findViewById<View>(R.id.nutritionItemViewChevron) as? ImageView
    }

    private fun getSearchTextView(): BetterTextView? {
        return findViewById<View>(R.id.nutritionItemViewSearch) as? BetterTextView
    }

    private fun getAttributionTextView(): BetterTextView? {
        return findViewById<View>(R.id.nutritionItemViewAttribution) as? BetterTextView
    }



    /**
     * Kotlin runs the primary constructor and its init block before this body, so the layout is
     * already inflated when these lookups run. With isBone, the calories and name views get
     * setBone(true) and runs of spaces as their text.
     */
    constructor(context: Context, isBone: Boolean): this(context) {
        if (isBone) {
            getCaloriesTextView()?.let {
                it.setBone(true)
                it.text = "    "
            }
            getNameTextView()?.let {
                it.setBone(true)
                it.text = "                   "
            }
        }
    }

    init {
        // Attaches the layout's children to this view. Every getter returns null until this has
        // run.
        inflate(context, R.layout.nutrition_item_view, this)
        // The same 5 dp, converted to pixels, is applied on all four sides.
        val padding = dpToPxInt(5)
        setPadding(padding, padding, padding, padding)
    }

    private fun updateItemViews() {
        // Shadows the property with a local val so that each branch smart-casts it to its subtype.
        when (val item = item) {
            is AnalyticsEvent.Item -> {
                // Hides the views that only the other subtypes use, in case an earlier setItem
                // showed them.
                listOf(getSearchTextView(), getAttributionTextView()).forEach {
                    it ?: return@forEach
                    it.hideView()
                }
                getBrandTextView()?.let {
                    it.setTextOrHide(item.brand)
                }

                getCaloriesTextView()?.let {
                    it.setTextOrHide(item.calories)
                }

                getTimeTextView()?.let {
                    it.setTextOrHide(item.time)
                }

                getNameTextView()?.let {
                    it.setTextOrHide(item.name)
                }

                getServingSizeTextView()?.let {
                    it.setTextOrHide(item.servingSize)
                }

                // With no serving size, the name gets 14 dp above and below it; with a serving
                // size, both margins drop to 0. Reassigning layoutParams makes the view apply the
                // change.
                getNameTextView()?.let { textView ->
                    when (val layoutParams = textView.layoutParams) {
                        is ConstraintLayout.LayoutParams -> {
                            layoutParams.topMargin = dpToPxInt(if(item.servingSize == null) 14 else 0)
                            layoutParams.bottomMargin = dpToPxInt(if(item.servingSize != null) 0 else 14)
                            textView.layoutParams = layoutParams
                        }
                    }
                }

                // The wrapper stays visible if either a thumbnail or a selection state exists. For
                // example, a null thumbnailUrl with selected false shows the wrapper, hides the
                // thumbnail and shows only the unselected icon.
                if (item.thumbnailUrl == null && item.selected == null) {
                    getImageWrapperLayout()?.let {
                        it.hideView()
                    }
                } else {
                    getImageWrapperLayout()?.let {
                        it.showView()
                    }
                }

                getThumbnailImageView()?.let {
                    if (item.thumbnailUrl != null) {
                        it.loadImage(item.thumbnailUrl)
                        it.showView()
                    } else {
                        it.hideView()
                    }
                }

                // Copied to a local so that the null check smart-casts it to Boolean. True shows
                // the selected icon, false shows the unselected one, and null hides both.
                val selected = item.selected
                if (selected != null) {
                    getSelectedImageView()?.let { imageView ->
                        imageView.setVisible(selected)
                    }
                    getUnSelectedImageView()?.let { imageView ->
                        imageView.setVisible(!selected)
                    }
                } else {
                    getSelectedImageView()?.let {
                        it.hideView()
                    }
                    getUnSelectedImageView()?.let {
                        it.hideView()
                    }
                }

                getChevronImageView()?.let {
                    // GONE rather than INVISIBLE, so a hidden chevron takes up no space.
                    val visibility = if(item.showChevron) View.VISIBLE else View.GONE
                    it.visibility = visibility
                }

            }
            is AnalyticsEvent.SearchAll -> {
                // Hides every view except the search text, which then shows the message.
                listOf(
                    getAttributionTextView(),
                    getBrandTextView(),
                    getCaloriesTextView(),
                    getTimeTextView(),
                    getNameTextView(),
                    getServingSizeTextView(),
                    getImageWrapperLayout(),
                    getSelectedImageView(),
                    getUnSelectedImageView(),
                    getChevronImageView(),
                ).forEach {
                    it ?: return@forEach
                    it.hideView()
                }
                getSearchTextView()?.let {
                    it.setTextOrHide(item.message)
                }
            }
            is AnalyticsEvent.Attribution -> {
                // Hides every view except the attribution text, including the search text that
                // SearchAll may have shown.
                listOf(
                    getBrandTextView(),
                    getCaloriesTextView(),
                    getTimeTextView(),
                    getNameTextView(),
                    getServingSizeTextView(),
                    getImageWrapperLayout(),
                    getSelectedImageView(),
                    getUnSelectedImageView(),
                    getChevronImageView(),
                    getSearchTextView()
                ).forEach {
                    it ?: return@forEach
                    it.hideView()
                }
                getAttributionTextView()?.let {

                    it.setTextOrHide(item.message)

                    // Runs after the text is set because linkify scans the current text for web
                    // URLs and turns them into clickable spans.
                    LinkifyCompat.addLinks(it, Linkify.WEB_URLS)
                    // The link color comes from the app theme through getThemeColor rather than
                    // from a fixed color.
                    it.setLinkTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 30))


                }
            }
        }
        // Requests a redraw once all text and visibility changes are done.
        invalidate()
    }

    /**
     * Entry point from ItemBinder. Each call replaces the stored event and rebuilds every view
     * from it.
     */
    override fun setItem(item: AnalyticsEvent) {
        this.item = item
        updateItemViews()
    }
}
