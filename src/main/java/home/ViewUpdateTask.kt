/*
 * A no-argument callable that tells a HomeView to redraw the item at the provided position.
 */
package home

internal class ViewUpdateTask(private val positionProvider: (() -> Int?)?, private val presenter: HomePresenterImpl) : () -> Unit {

    override fun invoke() {
        // Does nothing when the provider is null, it returns null, or the view is null.
        positionProvider?.invoke()?.let { (presenter.view as HomeView?)?.notifyItemChanged(it) }
    }
}
