/*
 * Renders one connection row inside a device type's nested list, inflating the skeleton layout for
 * view type 0 and the full row layout for any other type. The nested adapter calls setItem, which
 * dispatches on the ConnectionItem subtype to a matching setter that fills the chevron, error, ID,
 * last-sync, logo and name views. Each setter assigns or hides all eight views. This matters
 * because one instance is reused for rows of any subtype.
 */
package app.connection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class DeviceItemView(
    parent: ViewGroup,
    private val viewType: Int
) : ConstraintLayout(parent.context), ItemBinder<ConnectionItem> {

    init {
        // Width is set to match the parent and height to wrap content, so the row spans the nested
        // list's width.
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Passing this as the root adds the chosen layout's children directly into this
        // ConstraintLayout.
        View.inflate(context, getLayout(), this)
    }

    /**
     * The safe cast yields null when the id is missing from the inflated layout or belongs to
     * another view class, so the ?. calls below skip that view instead of throwing. Lookups are
     * not cached and run again on every bind.
     */
    private fun getChevronImageView() = findViewById<View>(R.id.deviceItemViewChevron) as? ImageView

    private fun getErrorTextView() = findViewById<View>(R.id.deviceItemViewError) as? BetterTextView

    private fun getIdLabelTextView() = findViewById<View>(R.id.deviceItemViewIdLabel) as? BetterTextView

    private fun getIdTextView() = findViewById<View>(R.id.deviceItemViewId) as? BetterTextView

    private fun getLastSyncLabelTextView() = findViewById<View>(R.id.deviceItemViewLastSyncLabel) as? BetterTextView

    private fun getLastSyncTextView() = findViewById<View>(R.id.deviceItemViewLastSync) as? BetterTextView

    // View type 0 is the skeleton placeholder
    @LayoutRes
    private fun getLayout() = if (viewType == 0) {
        R.layout.device_item_view_skeleton
    } else {
        R.layout.device_item_view
    }

    private fun getLogoImageView() = findViewById<View>(R.id.deviceItemViewLogo) as? ImageView

    private fun getNameTextView() = findViewById<View>(R.id.deviceItemViewName) as? BetterTextView

    /**
     * Reached through the presenter's bindDeviceItem; it selects the setter for the item's
     * concrete subtype.
     */
    override fun setItem(item: ConnectionItem) {
        when (item) {
            is ConnectionItem.BleItem -> setBleItem(item)
            is ConnectionItem.LteItem -> setLteItem(item)
            is ConnectionItem.OAuthItem -> setOAuthItem(item)
            is ConnectionItem.OAuthAndBleItem -> setOAuthAndBleItem(item)
        }
    }

    /**
     * BLE rows show ID and last-sync details and always hide the error view.
     */
    private fun setBleItem(item: ConnectionItem.BleItem) {
        getChevronImageView()?.visibility = if (item.showChevron) View.VISIBLE else View.GONE
        getErrorTextView()?.hideView()
        // The second argument is the visibility constant handed to setTextOrHide. It is INVISIBLE
        // when item.id is non-empty (id "42" gives INVISIBLE) and GONE when id is "".
        getIdLabelTextView()?.setTextOrHide(item.idLabel, if (item.id.isNotEmpty()) View.INVISIBLE else View.GONE)
        getIdTextView()?.setTextOrHide(item.id)
        getLastSyncLabelTextView()?.setTextOrHide(item.lastSyncLabel)
        getLastSyncTextView()?.setTextOrHide(item.lastSync)
        // Only a null logoUrl hides the logo. Every other value is passed to loadImage before the
        // view is shown.
        getLogoImageView()?.apply {
            when (item.logoUrl) {
                null -> hideView()
                else -> {
                    loadImage(item.logoUrl)
                    showView()
                }
            }
        }
        // The name is always assigned and never hidden.
        getNameTextView()?.text = item.name
    }

    /**
     * LTE rows get the same field handling as setBleItem, applied to the LTE subtype's properties.
     */
    private fun setLteItem(item: ConnectionItem.LteItem) {
        getChevronImageView()?.visibility = if (item.showChevron) View.VISIBLE else View.GONE
        getErrorTextView()?.hideView()
        getIdLabelTextView()?.setTextOrHide(item.idLabel, if (item.id.isNotEmpty()) View.INVISIBLE else View.GONE)
        getIdTextView()?.setTextOrHide(item.id)
        getLastSyncLabelTextView()?.setTextOrHide(item.lastSyncLabel)
        getLastSyncTextView()?.setTextOrHide(item.lastSync)
        getLogoImageView()?.apply {
            when (item.logoUrl) {
                null -> hideView()
                else -> {
                    loadImage(item.logoUrl)
                    showView()
                }
            }
        }
        getNameTextView()?.text = item.name
    }

    /**
     * OAuth rows have no device ID, so both ID views are hidden. They are the only subtype whose
     * error text can be shown.
     */
    private fun setOAuthItem(item: ConnectionItem.OAuthItem) {
        getChevronImageView()?.visibility = if (item.showChevron) View.VISIBLE else View.GONE
        getErrorTextView()?.setTextOrHide(item.error)
        getIdLabelTextView()?.hideView()
        getIdTextView()?.hideView()
        // Here the label's constant depends on lastSync instead of id. A non-empty lastSync passes
        // INVISIBLE and an empty one passes GONE.
        getLastSyncLabelTextView()?.setTextOrHide(item.lastSyncLabel, if (item.lastSync.isNotEmpty()) View.INVISIBLE else View.GONE)
        getLastSyncTextView()?.setTextOrHide(item.lastSync)
        getLogoImageView()?.apply {
            when (item.logoUrl) {
                null -> hideView()
                else -> {
                    loadImage(item.logoUrl)
                    showView()
                }
            }
        }
        getNameTextView()?.text = item.name
    }

    /**
     * Combined OAuth-and-BLE rows keep only the chevron, logo and name; the error, ID and
     * last-sync views are all hidden.
     */
    private fun setOAuthAndBleItem(item: ConnectionItem.OAuthAndBleItem) {
        getChevronImageView()?.visibility = if (item.showChevron) View.VISIBLE else View.GONE
        getErrorTextView()?.hideView()
        getIdLabelTextView()?.hideView()
        getIdTextView()?.hideView()
        getLastSyncLabelTextView()?.hideView()
        getLastSyncTextView()?.hideView()
        getLogoImageView()?.apply {
            when (item.logoUrl) {
                null -> hideView()
                else -> {
                    loadImage(item.logoUrl)
                    showView()
                }
            }
        }
        getNameTextView()?.text = item.name
    }
}
