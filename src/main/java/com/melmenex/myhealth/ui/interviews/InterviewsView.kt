/*
 * Contract for the interview list: progress, error and empty states, refresh and retry, and
 * callbacks for text, time, date and date-time answers; startInterview receives the
 * InterviewDetailView that shows the chosen interview.
 */
package com.melmenex.myhealth.ui.interviews

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

interface InterviewsView {

    fun showProgress()

    fun hideProgress()

    fun showError(message: String)

    fun detach()

    fun showNoInterviews()

    fun onRefresh()

    fun startInterview(view: InterviewDetailView, interviewId: String, entryId: String, isNewRequest: Boolean)

    fun onInterviewSaved()

    fun onRetry()

    fun onTextAnswer(text: String)

    fun onTimeSelected(time: LocalTime)

    fun onDateTimeSelected(dateTime: LocalDateTime)

    fun onDateSelected(date: LocalDate)
}
