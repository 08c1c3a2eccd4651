/*
 * Contract for binding a view by name, unbinding it, and forwarding disconnect and reconnect taps.
 */
package devices.oauth

interface OAuthPresenter{
    fun attach(view : OAuthView, name : String)
    fun detach()
    fun onDisconnect()
    fun onReconnect()
}
