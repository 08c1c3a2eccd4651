/*
 * A suspending function object that ignores its scope and only asks the presenter to dispatch a
 * mobile-navigation fetch.
 */
package app.main

import kotlinx.coroutines.CoroutineScope

internal class SetMobileNavContinuation(
    private val presenter: MainPresenter,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.dispatchFetchMobileNavigation()
    }
}
