package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over an ItemPresenter: count, view types and binding all come from the
 * presenter. View type 0 is the loading placeholder and uses getLayoutResOverride when there is
 * one; every other type uses getDefaultLayoutRes.
 */
abstract class BasePresenterAdapter<T, VH>(
    private val presenter: ItemPresenter<VH>
) : RecyclerView.Adapter<VH>() where VH : RecyclerView.ViewHolder, VH : ItemBinder<T> {

    abstract fun getDefaultLayoutRes(): Int

    open fun getLayoutResOverride(): Int? = null

    abstract fun createViewHolder(view: View): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layoutRes = (if (viewType == 0) getLayoutResOverride() else null) ?: getDefaultLayoutRes()
        return createViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        renderItem(holder, position)
    }

    override fun getItemCount(): Int = presenter.count

    override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)

    protected fun renderItem(holder: VH, position: Int) {
        presenter.renderItem(holder, position)
    }
}
