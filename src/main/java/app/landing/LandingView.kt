/*
 * Commands a landing presenter issues to its screen: message, page scrolling and refresh, arrow
 * visibility, opening join, and closing.
 */
package app.landing

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface LandingView : InternalNameProvider, ErrorHandler {
    fun setMessage(message: String)
    fun scrollToPage(position: Int)
    fun showPreviousButton()
    fun hidePreviousButton()
    fun showNextButton()
    fun hideNextButton()
    fun refreshPages()
    fun openJoinScreen()
    fun closeLanding()
}
