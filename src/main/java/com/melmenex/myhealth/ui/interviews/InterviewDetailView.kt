/*
 * Contract a presenter calls to drive one interview screen: toggling loading, retry, submitting
 * and warning states, showing a question as a choice list, multiple choice, time picker or
 * answered value, then showing a summary or completion and navigating onward.
 */
package com.melmenex.myhealth.ui.interviews

import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import app.common.data.SelectOption
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * Implementers must also satisfy LoadingIndicator and InternalNameProvider, so this screen can be
 * passed wherever those base contracts are expected.
 */
interface InterviewDetailView : LoadingIndicator, InternalNameProvider {

    fun showSubmitButton()

    fun clearInput()

    fun showEmptyState()
    fun showQuestions(options: List<SelectOption<String>>, title: String?)

    fun navigateToSummary()

    fun hideRetry()
    fun showRetry()

    fun hideLoading5()
    fun showLoading5()

    fun showSubmitting()
    fun hideSubmitting()

    /**
     * Submit availability takes the desired state directly, while most other states come as show
     * and hide pairs.
     */
    fun setSubmitEnabled(enabled: Boolean)
    fun showResult(result: String?, date: LocalDate?)

    fun showErrorMessage(message: String)

    fun showTitle(title: String)

    fun showSubtitle(subtitle: String)

    fun showSaved()

    fun showDialog(title: String?, message: String)

    fun showContent()
    fun showMessage(message: String?)

    fun showWarning(message: String)
    fun hideWarning()

    fun onSubmitClicked()

    fun finishInterview()

    fun showInterviewComplete()

    fun showSummary(options: List<SelectOption<String>>, title: String?, summarySubtitle: String)

    fun showAnswer(answer: String?, dateTime: LocalDateTime?)

    fun showMultipleChoice(options: List<SelectOption<String>>, title: String)

    fun showTimeQuestion(title: String?, time: LocalTime?)
}
