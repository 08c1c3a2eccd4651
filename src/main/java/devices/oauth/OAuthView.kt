/*
 * Contract the presenter drives to render an OAuth connection screen: title, logo, description,
 * note, error, three timestamps and reconnect button visibility, plus closing, messages and
 * opening a URL, on top of three inherited base roles.
 */
package devices.oauth

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator

interface OAuthView : InternalNameProvider, ErrorHandler, LoadingIndicator{
    fun setTitle(title : String)
    fun setLogo(logoUrl : String)
    fun setDescription(content : String)
    fun setNote(content : String)
    fun setError(content : String?)
    fun setApprovedOn(timestamp : String)
    fun setLastSync(timestamp : String)
    fun setLastData(timestamp : String)
    fun showReconnectButton()
    fun hideReconnectButton()
    fun close()
    fun showMessage(text : String)
    fun openUrl(url : String)
}
