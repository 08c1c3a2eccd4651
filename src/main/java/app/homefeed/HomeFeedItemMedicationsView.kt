/*
 * Shows one scheduled medication in the home feed with optional skip and take buttons. The full
 * constructor first runs the default constructor, which inflates the layout and wires the button
 * and wrapper clicks. It then stores the item, puts a single MedicationItemView in the wrapper,
 * applies labels and visibility, and stores both callbacks. The click handlers read item and the
 * callbacks only when clicked, so they work once the full constructor has set them. Child views
 * are looked up by id on every access, and a missing or wrongly typed view gives null, so that
 * step is skipped.
 */
package app.homefeed

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.medication3.MedicationItemView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

/**
 * A view used to display an item of type [app.homefeed.HomeFeedItemMedicationsItem].
 *
 * @param context a context.
 */
class HomeFeedItemMedicationsView : ConstraintLayout {

    /**
     * Gets the medication's schedulerId (in the medicationID slot) with true for Skip and false
     * for Take.
     */
    private var actionListener: ((medicationID: String, isSkipped: Boolean) -> Unit)? = null

    /**
     * Gets the medication id and its scheduler id, which is an empty string when schedulerId is
     * null.
     */
    private var listener: ((medicationID: String, schedulerId: String) -> Unit)? = null

    /**
     * Set only by the full constructor; while null, the click handlers return without calling any
     * callback.
     */
    var item: HomeFeedItemMedicationsItem? = null

    /** The bottom border of this item. */
    private val bottomBorderView: View?
        get() = try { findViewById(R.id.homeFeedItemMedicationsItemBottomBorder) }
            catch (e: ClassCastException) { null }

    /** The container the skip and take buttons are held in. */
    private val buttonsLayout: LinearLayout?
        get() = try { findViewById(R.id.homeFeedItemMedicationsItemButtons) as? LinearLayout }
            catch (e: ClassCastException) { null }

    /** The 'Skip' button of the item. */
    private val skipButtonView: ButtonView?
        get() = try { findViewById(R.id.homeFeedItemMedicationsItemSkip) as? ButtonView }
        catch (e: ClassCastException) { null }

    /** The 'Take' button of the item. */
    private val takeButtonView: ButtonView?
        get() = try { findViewById(R.id.homeFeedItemMedicationsItemTake) as? ButtonView }
        catch (e: ClassCastException) { null }

    /** The wrapper layout of the item. */
    private val wrapperLayout: FrameLayout?
        get() = try { findViewById(R.id.homeFeedItemMedicationsItemWrapper) as? FrameLayout }
        catch (e: ClassCastException) { null }

    /**
     * The constructor for the [HomeFeedItemMedicationsView].
     *
     * @param context a context.
     * @param item a [HomeFeedItemMedicationsItem].
     */
    constructor(context: Context, item: HomeFeedItemMedicationsItem, onActionClickListener: (medicationID: String, isSkipped: Boolean) -> Unit, onItemClickListener: (medicationID: String, schedulerId: String) -> Unit) : this(context) {
        this.item = item
        wrapperLayout?.apply {
            // Clearing first keeps exactly one medication view in the wrapper.
            removeAllViews()
            val medicationView = MedicationItemView(this, 1)
            medicationView.setItem(item.medication)
            addView(medicationView)
        }
        buttonsLayout?.setVisible(item.showButtons)
        skipButtonView?.text = item.skipLabel
        takeButtonView?.text = item.takeLabel
        bottomBorderView?.setVisible(item.showBottomBorder)
        // Both calls resolve to this class's lambda overloads, which only store the callbacks.
        setOnActionClickListener(onActionClickListener)
        setOnClickListener(onItemClickListener)
    }

    /**
     * The default constructor for the [HomeFeedItemMedicationsView].
     *
     * @param context a context.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.home_feed_item_medications_item, this)
        // Clicking the wrapper routes to onWrapperClick, which reports the item through listener.
        wrapperLayout?.setOnClickListener(::onWrapperClick)
        skipButtonView?.let { button ->
            button.setOnClickListener {
                // The loading state is set before the null checks; with no item or schedulerId, no
                // callback runs.
                button.setLoading(true)
                val medication = item?.medication ?: return@setOnClickListener
                val medicationID = medication.schedulerId ?: return@setOnClickListener
                actionListener?.invoke(medicationID, true)
            }
        }
        takeButtonView?.let { button ->
            button.setOnClickListener {
                button.setLoading(true)
                val medication = item?.medication ?: return@setOnClickListener
                val medicationID = medication.schedulerId ?: return@setOnClickListener
                actionListener?.invoke(medicationID, false)
            }
        }
        wrapperLayout?.apply {
            setRippleForeground()
        }
    }

    fun setOnActionClickListener(listener : ((medicationID: String, isSkip: Boolean) -> Unit)) {
        this.actionListener = listener
    }

    fun setOnClickListener(listener : ((medicationID: String, schedulerId: String) -> Unit)) {
        this.listener = listener
    }

    private fun onWrapperClick(view: View?) {
        val medication = item?.medication ?: return
        // For example, id "m1" with a null schedulerId calls listener("m1", "").
        listener?.invoke(medication.id, medication.schedulerId ?: "")
    }

}
