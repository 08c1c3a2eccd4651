/*
 * Responding to a log only asks the presenter to fetch the logs again.
 */
package home

internal suspend fun respondToLogCoroutine(presenter: HomePresenterImpl) {
    presenter.callFetchLogs()
}
