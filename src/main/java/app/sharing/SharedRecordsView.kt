/*
 * Declares the callbacks an implementing view receives to display shared records, a share link, a
 * share error, or a link's boolean share status.
 */
package app.sharing

import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.sharing.SharedIndividual
import com.melmenex.myhealth.ui.base.InternalNameProvider
import java.util.ArrayList

interface SharedRecordsView : InternalNameProvider {
    fun showSharedRecords(records: ArrayList<Record<SharedIndividual>>)
    fun showShareLink(link: String)
    fun showShareError(link: String)
    fun showShareStatus(link: String, status: Boolean)
}
