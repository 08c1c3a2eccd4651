/*
 * Presenter contract that addresses connection rows by a type index plus an item index within that
 * type. It supplies counts, view types and binding for both list levels and receives clicks and
 * swipe dismissals.
 */
package app.connection

import app.ui.list.ItemBinder

interface DevicePresenter {

    fun bindDeviceItem(view: ItemBinder<ConnectionItem>, types: Int, items: Int)

    fun bindTypeItem(view: ItemBinder<DeviceTypeItem>, type: Int)

    fun canMoveItem(typeIndex: Int, itemIndex: Int): Boolean

    fun getItemCount(types: Int): Int

    fun getItemViewTypeAt(types: Int, items: Int): Int

    fun getTypeCount(): Int

    fun getTypeIndex(position: Int): Int

    fun onItemClicked(typeIndex: Int, itemIndex: Int)

    fun onItemDismissed(typeIndex: Int, itemIndex: Int)
}
