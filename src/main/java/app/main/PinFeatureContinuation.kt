package app.main

import kotlinx.coroutines.CoroutineScope

/**
 * Ignores scope; same body as UnpinFeatureContinuation, both refetch preferences.
 */
internal class PinFeatureContinuation(
    private val presenter: MainPresenter,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.dispatchFetchPreferences()
    }
}
