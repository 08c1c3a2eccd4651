/*
 * View contract for messages, dialogs, confirmations, keyed on/off toggles, a logout prompt and an
 * options display.
 */
package actioncreate.fragment

interface SettingsScreen {

    fun showMessage(title: String, msg: String)

    fun setToggle(key: String, enabled: Boolean)

    fun showDialog(title: String, content: String)

    fun showLogoutPrompt()

    fun showOptions()

    fun showConfirmation(title: String, content: String)

}
