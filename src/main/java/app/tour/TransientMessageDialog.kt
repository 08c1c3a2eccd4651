package app.tour

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.centivo.participant.R

/**
 * A short message that closes by itself after a few seconds, with an optional count beside it.
 * A new message replaces the one showing and restarts the timer.
 */
class TransientMessageDialog(context: Context) : Dialog(context) {

    private val handler = Handler(Looper.getMainLooper())
    private val dismissRunnable = Runnable { if (isShowing) dismiss() }

    private val messageView: TextView?
        get() = findViewById<View>(R.id.transientMessageDialogMessage) as? TextView

    private val countView: TextView?
        get() = findViewById<View>(R.id.transientMessageDialogCount) as? TextView

    init {
        setContentView(R.layout.transient_message_dialog)
        window?.let { window ->
            window.setGravity(Gravity.TOP)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setOnDismissListener { handler.removeCallbacks(dismissRunnable) }
    }

    /**
     * count is shown only when given.
     */
    fun showMessage(message: String, count: Int?) {
        messageView?.text = message
        countView?.apply {
            visibility = if (count != null) View.VISIBLE else View.GONE
            text = count?.toString() ?: ""
        }
        handler.removeCallbacks(dismissRunnable)
        show()
        handler.postDelayed(dismissRunnable, DURATION_MS)
    }

    companion object {
        private const val DURATION_MS = 3000L
    }
}
