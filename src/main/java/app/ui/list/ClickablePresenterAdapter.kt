package app.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over an ItemClickPresenter. A tap on a row goes to onItemClick with the
 * holder's adapter position read at tap time. Subclasses bind through renderItem after calling
 * super.onBindViewHolder.
 */
abstract class ClickablePresenterAdapter<T, VH>(
    private val presenter: ItemClickPresenter<VH>
) : RecyclerView.Adapter<VH>() where VH : RecyclerView.ViewHolder, VH : ItemBinder<T> {

    abstract fun layoutRes(viewType: Int): Int

    abstract fun createViewHolder(view: View): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        createViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes(viewType), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            val adapterPosition = holder.adapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) presenter.onItemClick(adapterPosition)
        }
    }

    override fun getItemCount(): Int = presenter.count

    override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)

    protected fun renderItem(holder: VH, position: Int) {
        presenter.renderItem(holder, position)
    }
}
