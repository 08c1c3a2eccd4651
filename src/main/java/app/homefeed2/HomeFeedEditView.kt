/*
 * Callbacks the home feed presenter uses to toggle loading and to redraw one row or the whole
 * list.
 */
package app.homefeed2

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface HomeFeedEditView : InternalNameProvider, ErrorHandler {
    fun setLoading(loading: Boolean)
    fun updateItem(position: Int)
    fun refreshList()
}
