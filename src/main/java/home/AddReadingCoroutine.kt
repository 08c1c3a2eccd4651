package home

/**
 * Refreshes the logs so a newly added reading shows up.
 */
internal suspend fun addReadingCoroutine(presenter: HomePresenter2) {
    presenter.callFetchLogs()
}
