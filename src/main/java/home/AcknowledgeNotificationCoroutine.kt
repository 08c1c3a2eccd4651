/*
 * Acknowledging a notification only asks the presenter to fetch the logs again.
 */
package home

internal suspend fun acknowledgeNotificationCoroutine(presenter: HomePresenterImpl) {
    presenter.callFetchLogs()
}
