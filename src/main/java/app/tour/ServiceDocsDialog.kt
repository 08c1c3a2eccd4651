/*
 * Shows a full-screen AlertDialog listing documents as buttons, plus accept and decline buttons.
 * The view is inflated and the dialog built when the object is created; the accept and decline
 * listeners set in init read the listener field, which showDocuments stores before showing. Each
 * showDocuments call clears and rebuilds the document list, so the same instance can be shown
 * again with other documents.
 */
package app.tour

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melmenex.myhealth.models.common.Document
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.dpToPxInt
import com.centivo.participant.R

class ServiceDocsDialog(private val context: Context) {

    interface Listener {
        fun onAccept()
        fun onDocumentClicked(documentId: String)
    }

    // ===============================================================================================================

    private val view: View = createView()
    /**
     * Declared after view so view is already initialized when the dialog is built from it.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context, R.style.FullScreenDialogTheme).setView(view).create()
    /**
     * Set by showDocuments; until then accept only dismisses.
     */
    private var listener: Listener? = null

    // ===============================================================================================================

    private fun acceptButton(): ButtonView? = view.findViewById(R.id.serviceDocsDialogAccept)

    private fun declineButton(): ButtonView? = view.findViewById(R.id.serviceDocsDialogDecline)

    private fun docsWrapper(): LinearLayout? = view.findViewById(R.id.serviceDocsDialogDocsWrapper)

    private fun messageTextView(): TextView? = view.findViewById(R.id.serviceDocsDialogMessage)

    // ===============================================================================================================

    @SuppressLint("InflateParams")
    private fun createView(): View {
        // Inflated with a null root because the AlertDialog attaches the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.service_docs_dialog, null)
        return view
    }

    private fun dismissDialog() {
        dialog.dismiss()
    }

    fun showDocuments(message: String, documents: List<Document>, listener: Listener) {
        this.listener = listener

        messageTextView()?.text = message
        docsWrapper()?.let { layout ->
            layout.removeAllViews()
            for (document in documents) {
                val documentButton = ButtonView(context)
                documentButton.text = document.name
                // Captures the listener argument of this call, not the field.
                documentButton.setOnClickListener { listener.onDocumentClicked(document.id) }
                // Added before its params are read, because the LinearLayout gives it LinearLayout
                // params on add, which makes the cast below work; buttons fill the width with 40
                // dp side and 20 dp top margins.
                layout.addView(documentButton)
                val params = documentButton.layoutParams as LinearLayout.LayoutParams
                params.width = LinearLayout.LayoutParams.MATCH_PARENT
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                params.setMargins(
                    documentButton.dpToPxInt(40),
                    documentButton.dpToPxInt(20),
                    documentButton.dpToPxInt(40),
                    0
                )
                documentButton.layoutParams = params
            }
        }
        dialog.show()
    }

    // ===============================================================================================================

    init {
        // Accept notifies the listener and then dismisses; decline dismisses without telling the
        // listener.
        acceptButton()?.setOnClickListener { listener?.onAccept(); dismissDialog() }
        declineButton()?.setOnClickListener { dismissDialog() }
    }

    // ===============================================================================================================
}
