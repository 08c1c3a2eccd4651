/*
 * Hiding a log only asks the presenter to fetch the logs again.
 */
package home

internal suspend fun hideLogCoroutine(presenter: HomePresenterImpl) {
    presenter.callFetchLogs()
}
