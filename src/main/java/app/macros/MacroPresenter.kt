/*
 * Contract for a presenter driving a MacroView for one date string.
 */
package app.macros

interface MacroPresenter {
    fun attach(view: MacroView, date: String)
    fun detach()
    fun onStart()
    fun onStop()
    fun goalChanged()
}
