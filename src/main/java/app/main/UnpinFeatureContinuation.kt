package app.main

import kotlinx.coroutines.CoroutineScope

/**
 * Ignores scope; same body as PinFeatureContinuation, both refetch preferences.
 */
internal class UnpinFeatureContinuation(
    private val presenter: MainPresenter,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.dispatchFetchPreferences()
    }
}
