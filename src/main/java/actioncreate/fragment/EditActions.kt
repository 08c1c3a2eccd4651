/*
 * View callbacks for keyed value display and saving, selection, and done, dismiss, retry or
 * cancel.
 */
package actioncreate.fragment

interface EditActions {
    fun showValue(key: String)

    fun saveEdit(key: String, value: String)

    fun onSelected(value: String)

    fun onDone()

    fun onDismiss()

    fun onRetry()

    fun onCancel()
}
