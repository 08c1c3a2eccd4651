/*
 * Clicking to add data only asks the presenter to fetch the logs again.
 */
package home

internal suspend fun addDataClickedCoroutine(presenter: HomePresenterImpl) {
    presenter.callFetchLogs()
}
