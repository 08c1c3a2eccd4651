/*
 * Android fragment that shows the reorderable list of dashboard charts and forwards every list and
 * dialog event to an injected presenter. onCreate injects the presenter. onViewCreated wires a
 * RecyclerView whose adapter asks the presenter for the count, view types and item contents.
 * onResume and onPause attach and detach the presenter. The presenter calls back through the view
 * methods to refresh rows, show dialogs and report errors. Dragging starts only from a tile's
 * handle, and the adapter lets the presenter decide each move.
 */
package dorreza.manage

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.data.SelectDialog
import app.common.data.SelectOption
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.dpToPxInt
import com.centivo.participant.R
import dragdrop.ItemDragCallback
import dragdrop.ItemDragListener
import javax.inject.Inject
import timber.log.Timber

class ManageDorreZaFragment : ImagePickerFragment(), ManageDorreZaView {

	@Inject
	lateinit var injectedPresenter: ManageDorreZaPresenterImpl

	// Null until the presenter has been injected
	private val presenter: ManageDorreZaPresenter?
		get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null

	private var itemTouchHelper: ItemTouchHelper? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Injection has to happen before onViewCreated, because the adapter is only built when the
		// presenter is already set.
		hostActivity?.di?.injectManageDorreZaFragment(manageDorreZaFragment = this)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.manage_health_feed_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		infoTextView?.setText(localize(R.string.manageDorreZaInfo))

		hostActivity?.let { activity ->

			headerView?.bind(activity, localize(R.string.manageFavorites))

			itemsRecyclerView?.run {

				// If injection did not happen, no layout manager or adapter is set and the list
				// stays empty.
				presenter?.let { presenter ->

					layoutManager = LinearLayoutManager(activity)

					val adapter = DorreZaAdapter(presenter = presenter)

					val callback = ItemDragCallback(itemDragListener = adapter)
					// Long press drag is off, so drags start only from the handle touch listener
					// in onBindViewHolder; swipe stays enabled.
					callback.setLongPressDragEnabled(false)
					callback.setSwipeEnabled(true)
					itemTouchHelper = ItemTouchHelper(callback)

					this.adapter = adapter
					itemTouchHelper?.attachToRecyclerView(this)
				}
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Attaching on every resume makes the presenter reload chart data and check the info
		// dialog flag again each time the screen returns.
		presenter?.attach(view = this)
	}

	override fun onPause() {
		super.onPause()
		presenter?.detach()
	}

	override fun showError(message: String) {
		showSnackbar(message)
	}

	override fun dispatchDiff(callback: DiffUtil.Callback) {
		// Does nothing when the view or adapter is gone; calculateDiff runs synchronously on the
		// calling thread.
		itemsRecyclerView?.adapter?.let { adapter ->
			DiffUtil.calculateDiff(callback).dispatchUpdatesTo(adapter)
		}
	}

	override fun notifyDataChanged() {
		itemsRecyclerView?.adapter?.notifyDataSetChanged()
	}

	override fun notifyItemMoved(fromPosition: Int, toPosition: Int) {
		itemsRecyclerView?.adapter?.notifyItemMoved(fromPosition, toPosition)
	}

	override fun showInfoDialog() {

		val inflater = layoutInflater
		val dialogView = inflater.inflate(R.layout.manage_dashboard_info_dialog, null)

		context?.let { currentContext ->

			val dialog = Dialog(currentContext)
			// The dialog width is the screen width minus dpToPxInt(80).
			val widthPx = currentContext.resources.displayMetrics.widthPixels - dialogView.dpToPxInt(80)
			dialog.setContentView(dialogView, ViewGroup.LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT))

			val gotItButton = dialogView.findViewById<View>(R.id.gotItButton) as? Button
			gotItButton?.setOnClickListener {
				dialog.dismiss()
				// Only this button marks the dialog as seen; dismissing it any other way leaves
				// the flag unset, so it shows again on the next attach.
				presenter?.onGotItClicked()
			}
			val window = dialog.window
			window?.setGravity(Gravity.CENTER);

			window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
			dialog.show()
		}
	}

	override fun showDataSourceDialog(
		chartName: String,
		options: List<SelectOption<String>>,
		source: String,
	) {
		hostActivity?.also { hostActivity ->
			val selectDialog = SelectDialog<String>(
				hostActivity,
				hostActivity.di.getLocalizer(),
			)
			selectDialog.showWithSelected(
				title = localize(
					R.string.dataSourceDialogTitle,
					mapOf("type" to chartName)
				),
				options = options,
				selected = source,
			) {
				// A null selection is passed on as an empty source.
				presenter?.onDataSourceSelected(dataSource = it?.value ?: "")
			}
		}

	}

	/**
	 * Holds no data of its own; every count, view type, bind and move check goes to the presenter.
	 */
	inner class DorreZaAdapter(private val presenter: ManageDorreZaPresenter) : RecyclerView.Adapter<ItemViewHolder>(), ItemDragListener {
		override fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean {
			// Returns the presenter's answer; when it is true, the presenter has already reordered
			// its list and notified the move.
			return presenter.canMoveItem(fromPosition, toPosition)
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
			// Types 0 and 1 are the skeleton title and tile shown before the first load; 3 is a
			// loaded tile, and anything else (2) is a loaded title.
			val resource: Int = when (viewType) {
				0 -> R.layout.manage_health_title_skeleton_item
				1 -> R.layout.manage_health_tile_skeleton_item
				3 -> R.layout.manage_health_tile_item
				else -> R.layout.manage_health_title_item
			}
			val view = LayoutInflater.from(parent.context).inflate(resource, parent, false)
			return ItemViewHolder(view = view, presenter = presenter)
		}

		override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
			presenter.renderItem(holder, position)
			val viewType = getItemViewType(position)
			Timber.e("position: $position, viewType: $viewType")

			// Only loaded tiles get a drag handle listener, so titles and skeleton rows cannot be
			// dragged.
			if (viewType == 3) {
				holder.dragHandle?.also {
					it.setOnTouchListener { _, event ->
						if (event.actionMasked == MotionEvent.ACTION_DOWN) {
							itemTouchHelper?.startDrag(holder)
						}
						// Returning false lets the touch continue to other handlers after the drag
						// starts.
						return@setOnTouchListener false
					}
				}
			}
		}

		override fun getItemViewType(position: Int) = presenter.getItemViewType(position)

		override fun getItemCount() = presenter.count

		override fun onItemRemoved(position: Int) {
		}

		override fun onItemRangeMoved(fromPosition: Int, toPosition: Int) {
		}

		/**
		 * After a drag ends, the presenter saves the new order.
		 */
		override fun onDragFinished() {
			presenter?.onDragFinished()
		}
	}

	// Null when the view is missing or has another type
	private val itemsRecyclerView: RecyclerView?
		get() = try {
			view?.findViewById<View>(R.id.manageDorreZaFragmentItems) as? RecyclerView
		} catch (e: ClassCastException) {
			null
		}

	override val headerView: HeaderView?
		get() = try {
			view?.findViewById<View>(R.id.manageDorreZaFragmentHeader) as? HeaderView
		} catch (e: ClassCastException) {
			null
		}

	private val infoTextView: BetterTextView?
		get() = try {
			view?.findViewById<View>(R.id.manageDorreZaFragmentInfo) as? BetterTextView
		} catch (e: ClassCastException) {
			null
		}

	companion object
}
