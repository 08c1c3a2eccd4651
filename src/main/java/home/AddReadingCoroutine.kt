/*
 * Adding a reading only asks the presenter to fetch the logs again.
 */
package home

internal suspend fun addReadingCoroutine(presenter: HomePresenterImpl) {
    presenter.callFetchLogs()
}
