package com.melmenex.myhealth.ui.interviews

import zf.d_2
import zf.e_2
import zf.f_2

interface InterviewsView {

    fun showProgress()

    fun hideProgress()

    fun showError(message: String)

    fun detach()

    fun showNoInterviews()

    fun onRefresh()

    /**
     * The detail view is passed per call rather than held, so each interview start names its own
     * target view.
     */
    fun startInterview(view: InterviewDetailView, interviewId: String, entryId: String, isNewRequest: Boolean)

    fun onInterviewSaved()

    fun onRetry()

    fun onTextAnswer(text: String)

    fun onTimeSelected(time: f_2)

    fun onDateTimeSelected(dateTime: e_2)

    fun onDateSelected(date: d_2)
}
