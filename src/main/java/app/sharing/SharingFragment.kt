/*
 * Shows the people the user's data is shared with, and lets the user share by email through a
 * dialog or stop sharing with a per-row switch. The fragment is the view for SharingPresenter. It
 * attaches in onResume and detaches in onDestroyView, passes user actions (share, stop sharing,
 * retry) to the presenter, and gets results back through showSharedRecords, showShareLink,
 * showShareStatus and showShareError. The presenter is injected in onCreate, before onResume uses
 * it. Child views are looked up from the root view on every access, so they are null before
 * onCreateView and after the view is destroyed.
 */
package app.sharing

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import camera.ContainerViewHolder
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.sharing.SharedIndividual
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

class SharingFragment : ImagePickerFragment(), SharedRecordsView {

    /**
     * Both fields are replaced each time showShareDialog runs, so onShareEmailClicked and
     * showShareLink always work on the most recently inflated dialog.
     */
    private var shareDialog: AlertDialog? = null
    private var shareDialogView: View? = null

    private val adapter = SharingAdapter()

    /**
     * Set by the injector in onCreate; if injection did not run, onResume and onDestroyView throw
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: SharingPresenter

    /**
     * The dialog is dismissed before the presenter is told, and no listener is called, so the
     * row's switch stays unchecked after a confirmed stop.
     */
    private fun onConfirmStopSharing(fr: SharingFragment, participantId: String, dialog: DialogInterface, id: Int) {
        dialog.dismiss()
        fr.presenter.stopSharingClicked(participantId)
    }

    private fun onCancelStopSharing(listener: SharingResponseListener, dialog: DialogInterface, id: Int) {
        dialog.dismiss()
        listener.onCancelled()
    }

    private fun onShareClicked(fr: SharingFragment) {
        fr.showShareDialog()
    }

    /**
     * The generic findViewById casts to BetterTextView, so a view of another type under this id
     * would throw ClassCastException; the getter returns null instead.
     */
    private val sharingLabel: BetterTextView?
        get() {
            try {
                return this.view?.findViewById(R.id.sharingFragmentLabel)
            }
            catch (cast: ClassCastException) {
                return null
            }
        }

    private val sharingList: RecyclerView?
        get() {
            try {
                return this.view?.findViewById(R.id.sharingFragmentList)
            }
            catch (cast: ClassCastException) {
                return null
            }
        }

    /**
     * When canRetry is false the Snackbar action is only an OK button, and clicking it just
     * dismisses the Snackbar.
     */
    private fun onRetryClicked(canRetry: Boolean, fr: SharingFragment, view: View) {
        if (canRetry) {
            fr.presenter.retry()
        }
    }

    private fun showShareDialog() {
        (activity)?.let {
            val inflater = LayoutInflater.from(it)
            // A fresh view is inflated each time, so text or errors from an earlier dialog do not
            // carry over.
            shareDialogView = inflater.inflate(R.layout.share_dialog, null)
            val shareView = shareDialogView?.findViewById<ButtonView>(R.id.shareButton)
            val cancelView = shareDialogView?.findViewById<ButtonView>(R.id.cancelButton)
            shareDialog = AlertDialog.Builder(it).setView(shareDialogView).create()
            // A ButtonView takes clicks through its inner button, so its own listener is set.
            shareView?.setOnClickListener { this.onShareEmailClicked(this, shareView) }
            cancelView?.setOnClickListener { this.onShareDialogCancelClicked(this, cancelView) }
            // The transparent window background lets the inflated layout's own background show in
            // place of the default dialog frame.
            shareDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            shareDialog?.show()
        }
    }

    private fun onShareEmailClicked(fr: SharingFragment, view: View) {
        val textField = fr.shareDialogView?.findViewById<TextView>(R.id.emailEditText)
        val text = textField?.text.toString()
        fr.presenter.shareClicked(text.trim())
    }

    private fun onShareDialogCancelClicked(fr: SharingFragment, view: View) {
        fr.shareDialog?.dismiss()
    }

    inner class SharingAdapter : RecyclerView.Adapter<ContainerViewHolder>() {

        /**
         * The list is not copied; setItems keeps the caller's reference and replaces the whole
         * list.
         */
        private var items: ArrayList<Record<SharedIndividual>> = arrayListOf()

        /**
         * Only unchecking opens the confirm dialog. A checked event, including the re-check done
         * by onCancelled, does nothing.
         */
        private fun onSharingToggled(item: Record<SharedIndividual>, holder: ContainerViewHolder, sharingAdapter: SharingAdapter, btn: CompoundButton, checked: Boolean) {

            if (!checked) {
                val participantId = item.id
                val name = holder.itemView.findViewById<View>(R.id.sharingNameTextView) as? TextView
                // Re-check the switch when the user backs out of the stop-sharing dialog
                showStopSharingDialog(participantId, name?.text.toString(), (object : SharingResponseListener {
                    override fun onCancelled() {
                        btn.isChecked = true
                    }
                }))
            }
        }

        override fun onBindViewHolder(holder: ContainerViewHolder, position: Int) {

            // getOrNull leaves the row untouched if the position is past the end of items.
            val item = items.getOrNull(position)
            item?.let { item2 ->
                val nameTextView = holder.itemView.findViewById<View>(R.id.sharingNameTextView) as? TextView
                if (nameTextView != null) {
                    nameTextView.text = item2.attributes.sharedWithDetails?.detailsName
                }
                val swView = holder.itemView.findViewById<View>(R.id.sharingSwitch) as? SwitchCompat
                if (swView != null) {
                    // Only rows whose type is "user" show the switch, so other kinds of entries
                    // cannot be stopped from the list.
                    if (item2.attributes.sharedWithDetails?.type == "user") {
                        swView.showView()
                    } else {
                        swView.hideView()
                    }
                    // Every row starts checked. On a recycled row the previous listener is still
                    // attached here and may fire, but only with checked = true, which
                    // onSharingToggled ignores. The listener is replaced next, so toggles refer to
                    // this row's item.
                    swView.isChecked = true
                    swView.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(btnView: CompoundButton, checked: Boolean) {
                            item2.let { it1 -> holder?.let { it2 -> this@SharingAdapter.onSharingToggled(it1, it2, this@SharingAdapter, btnView, checked) } }
                        }

                    })
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContainerViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.sharing_item, parent, false)
            return ContainerViewHolder(view)
        }

        /**
         * notifyDataSetChanged rebinds every row, which resets all switches to checked.
         */
        fun setItems(value: ArrayList<Record<SharedIndividual>>) {
            items = value
            notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is attached on every resume but detached only when the view is destroyed.
        presenter.attach(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.hostActivity?.let {
            // The header's share action opens the email share dialog.
            this.headerView?.bind(it, this.localize(R.string.dataSharing), this.localize(R.string.share), {
                this.onShareClicked(this@SharingFragment)
            })
        }

        this.sharingLabel?.text = this.localize(R.string.sharingWith)

        (activity)?.let {
            // Adds a vertical divider between rows, using the activity as the context.
            this.sharingList?.addItemDecoration(DividerItemDecoration(it, RecyclerView.VERTICAL))
        }

        this.sharingList?.adapter = this.adapter
    }

    override val headerView: HeaderView?
        get() {
            try {
                return this.view?.findViewById(R.id.sharingFragmentHeader)
            }
            catch (cast: ClassCastException) {
                return null
            }

        }

    /**
     * Shows the message as the error on the email field of the current dialog; nothing happens if
     * no dialog has been inflated.
     */
    override fun showShareLink(message: String) {
        val layout = shareDialogView?.findViewById<TextInputLayout>(R.id.emailLayout)
        layout?.error = message
    }

    override fun showShareStatus(message: String, canRetry: Boolean) {

        // Picks the action label: Retry when the presenter can try again, otherwise OK.
        val retStr = if (canRetry) {
            R.string.retry
        } else {
            R.string.okButton
        }

        // LENGTH_INDEFINITE keeps the Snackbar up until its action is clicked or it is dismissed.
        this.view?.let { root ->
            Snackbar.make(root, message, Snackbar.LENGTH_INDEFINITE).setAction(retStr, View.OnClickListener {
                onRetryClicked(canRetry, this@SharingFragment, it)
            }).show()
        }
    }

    override fun showSharedRecords(shared: ArrayList<Record<SharedIndividual>>) {
        adapter.setItems(shared)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.hostActivity?.di?.injectSharingFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sharing_fragment, container, false)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun showShareError(email: String) {
        // Closes the share dialog and clears its reference. shareDialogView is kept, so
        // showShareLink can still reach that view.
        shareDialog?.dismiss()
        shareDialog = null
    }

    /**
     * Builds a confirm dialog with the name filled in under the "user" key. Confirm asks the
     * presenter to stop sharing with participantId, and Cancel calls listener.onCancelled so the
     * caller can restore its switch.
     */
    fun showStopSharingDialog(participantId: String, name: String, listener: SharingResponseListener) {

        (activity)?.let { fra ->
            val alertDialog = AlertDialog.Builder(fra).setTitle(R.string.stopSharing).setMessage(this@SharingFragment.localize(R.string.stopSharingText, mapOf("user" to name))).setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    onConfirmStopSharing(this@SharingFragment, participantId, dialog, id)
                }
            }).setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, id: Int) {
                    onCancelStopSharing(listener, dialog, id)
                }
            }).create()
            alertDialog.show()
        }
    }
}
