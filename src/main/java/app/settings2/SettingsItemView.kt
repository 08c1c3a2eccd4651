/*
 * A settings list row built in code. It inflates its layout into itself, looks up its title and
 * icon views on each access, and fills them from a SettingsItem in setItem.
 */
package app.settings2

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.NavIconView
import com.centivo.participant.R

/**
 * Lint expects the standard view constructors; this one takes the parent and uses only its
 * context.
 */
@SuppressLint("ViewConstructor")
class SettingsItemView(parent: ViewGroup, viewType: Int) :
    ConstraintLayout(parent.context),
    ItemBinder<SettingsItem> {

    init {
        // Set before inflating so the row spans the parent's width and wraps its height.
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        inflate(context, R.layout.setting_item_view, this)
    }

    // Null when the view is missing or has another type
    private val titleTextView: BetterTextView?
        get() = try {
            // Looked up again on every read, since this is a getter and not a cached field.
            findViewById<View>(R.id.settingsItemViewName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val iconView: NavIconView?
        get() = try {
            findViewById<View>(R.id.settingsItemViewIcon) as? NavIconView
        } catch (e: ClassCastException) {
            null
        }


    override fun setItem(item: SettingsItem) {
        titleTextView?.text = item.title
        iconView?.apply {
            icon = item.icon
            // iconBackgroundColor must be a colour resource id; getColor throws
            // Resources.NotFoundException for an id it cannot find.
            setBackgroundColor(ContextCompat.getColor(this@SettingsItemView.context, item.iconBackgroundColor))
        }
    }
}
