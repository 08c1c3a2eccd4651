/*
 * Declares the list callbacks a screen forwards to its presenter; each takes a flag that picks the
 * active or the completed care plan list.
 */
package app.synodor

import app.careplan.CarePlanItem
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.base.Presenter

interface SynoDorContract: Presenter<SynoDorView>{
    fun onItemClick(position: Int, active: Boolean)
    fun getItemCount(active: Boolean): Int
    fun bindItem(binder: ItemBinder<CarePlanItem>, position: Int, active: Boolean)
    fun getItemViewType(position: Int, active: Boolean): Int
}
