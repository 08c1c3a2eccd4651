/*
 * A window-sized dialog that pages through tour pages in a pager defined by the tour_dialog
 * layout. The init block sizes the content to the window and stops outside touches from
 * cancelling. showTour places the window at the top centre with a transparent background, installs
 * an adapter that builds one TourPageView per page, and shows the dialog. Page buttons send
 * integer codes to the caller's listener, dismissal sends 0 to that same listener, and setPage
 * moves the pager from outside.
 */
package app.tour

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.melmenex.myhealth.ui.widgets.NoSwipeViewPager
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.centivo.participant.R

class TourDialog(context: Context) : Dialog(context) {

    init {
        val windowSize = context.getWindowSize()
        val layoutParams = ViewGroup.LayoutParams(windowSize.width, windowSize.height)
        // Only outside touches are blocked here; the dialog itself is not made non-cancelable.
        setCanceledOnTouchOutside(false)
        setContentView(inflateContent(), layoutParams)
    }

    /**
     * Looked up on every access; it is null when the id is absent or the view is not a
     * NoSwipeViewPager, and calls made through it then do nothing.
     */
    private val pager: NoSwipeViewPager?
        get() = try {
            findViewById<View>(R.id.tourDialogPager) as? NoSwipeViewPager
        } catch (e: ClassCastException) {
            null
        }

    @SuppressLint("InflateParams")
    private fun inflateContent(): View = layoutInflater.inflate(R.layout.tour_dialog, null)

    fun setPage(page: Int) {
        pager?.setCurrentItem(page, true)
    }

    fun showTour(pages: List<TourPage>, onClickListener: (Int) -> Unit) {
        window?.run {
            setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Dismissal reports 0, the same code TourPageView sends for its cancel button, so the
        // caller handles a dismissal like a cancel.
        setOnDismissListener { notifyDismissed(onClickListener) }
        pager?.adapter = TourPagerAdapter(context, pages, onClickListener)
        show()
    }

    private fun notifyDismissed(onClickListener: (Int) -> Unit) {
        onClickListener(0)
    }

    inner class TourPagerAdapter(
        private val context: Context,
        private val pages: List<TourPage>,
        private val onClickListener: (Int) -> Unit
    ) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }

        override fun getCount(): Int {
            return pages.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A new page view is built each time the pager instantiates a position; destroyItem
            // removes it from the container again.
            val layout = TourPageView(context, pages[position], onClickListener)
            container.addView(layout)

            // Margins are set after addView, once the container has assigned layout params. They
            // are skipped if those params are not margin params.
            layout.layoutParams?.run { this as? ViewGroup.MarginLayoutParams }?.run {
                topMargin = layout.dpToPxInt(40)
                bottomMargin = layout.dpToPxInt(40)
                marginStart = layout.dpToPxInt(20)
                marginEnd = layout.dpToPxInt(20)
            }

            return layout
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            // instantiateItem returns the view itself as the key, so an equality check identifies
            // it.
            return view == o
        }
    }
}
