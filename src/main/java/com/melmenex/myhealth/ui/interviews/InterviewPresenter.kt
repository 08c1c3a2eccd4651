/*
 * Runs one interview question by question against the interview API. startInterview stores the
 * interview id and launches loads of the requested question and the one before it. renderQuestion
 * then picks the view calls for the question's kind, and the view's callbacks write the chosen
 * answer into answerValue. onRetry validates and submits that answer; the server replies with
 * either the next question, which moveToQuestion makes current, or nothing, which ends the flow
 * with showMessage carrying the interview id. currentQuestion, previousQuestion, inputType,
 * answerValue and selectedValues are mutable state shared by every callback, so they must all
 * describe the same question.
 */
package com.melmenex.myhealth.ui.interviews

import app.api.OverlordApi
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.common.OptionalRecord
import com.melmenex.myhealth.models.common.RawResponse
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.overlord.InterviewAnswer
import com.melmenex.myhealth.models.overlord.InterviewCalendarQuestion
import com.melmenex.myhealth.models.overlord.InterviewMultiSelectQuestion
import com.melmenex.myhealth.models.overlord.InterviewNumberQuestion
import com.melmenex.myhealth.models.overlord.InterviewOptionQuestion
import com.melmenex.myhealth.models.overlord.InterviewQuestion
import com.melmenex.myhealth.models.overlord.InterviewTextQuestion
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.formatTime
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.melmenex.myhealth.util.parseTimeOrNull
import com.centivo.participant.R
import app.data.DataManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import app.common.data.SelectOption
import app.time.DateFormat
import app.time.Clock
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * Value of the dropdown's none option; clearSelections stores the same value in answerValue, so an
 * untouched dropdown and an explicit none choice look alike to onTextAnswer.
 */
private const val NONE_OPTION_VALUE = ""

/**
 * tardis is the clock whose zone parseDateTimeInZoneOrNull and formatServerDateTimeInZone use for
 * date-time answers; network calls run in coroutines launched on the presenter's own scope.
 */
class InterviewPresenter(
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<InterviewDetailView>(dataManager, i18n, dispatcher), InterviewsView {

    /**
     * Read once at construction from the session store; every request in this class goes through
     * this instance.
     */
    private val interviewRepository: OverlordApi = dataManager.sessionStore.overlordApi

    private var currentQuestion: Record<InterviewQuestion>? = null
    /**
     * Target of onRefresh; moveToQuestion sets it to the old current question, and it is replaced
     * when fetchPreviousQuestion returns, or left unchanged if that call fails.
     */
    private var previousQuestion: Record<InterviewQuestion>? = null

    /**
     * Set by startInterview before its fetches are launched, and passed to showMessage when the
     * interview ends or is dismissed.
     */
    private var interviewId: String = ""

    // Input type of the current question: text, date, time, datetime, checkbox, button, dropdown or number
    private var inputType: String = ""
    /**
     * Answer to submit, kept as a string: comma-joined selections for multi-select,
     * server-formatted text for date and time pickers, the option value for buttons and dropdowns.
     */
    private var answerValue: String = ""

    /**
     * Id the answer is posted against; fetchQuestion sets it before the request, so onRetry has an
     * id even while the question is still loading.
     */
    private var currentQuestionId: String? = null

    // Keep track of checkbox options we have selected
    private val selectedValues = ArrayList<String>()

    //
    // Api
    //
    private suspend fun answerQuestion(questionId: String, answer: String) {
        // Only decides between ending the interview and moving on; it is not read after this
        // method.
        var hasMoreQuestions: Boolean
        view?.showLoading()

        //
        // - Call api
        // - Parse results
        // - If no more questions, pass the interview id to the view
        // - Otherwise, go to next question
        //
        runCatching {
            // The server answers the post with the next question, or with a record without
            // attributes when none remain.
            interviewRepository.answerInterviewQuestion(questionId, InterviewAnswer(answer)).await()
        }.onSuccess { response ->
            view?.hideLoading()
            val nextQuestion = response.toRecord()
            hasMoreQuestions = (nextQuestion != null)
            if (!hasMoreQuestions) {
                // No further question, so the view receives the interview id to finish the flow.
                view?.showMessage(interviewId)
            } else {
                moveToQuestion(nextQuestion!!)
            }

        }.onFailure { failure ->
            view?.hideLoading()
            // The answer stays in answerValue, so the user can submit again with the same value.
            view?.showSubtitle(localize(R.string.somethingWentWrongSavingAnswer))
            recordEvent(ApiError(failure))
        }
    }

    /**
     * Resets the answer state before a new question is shown; renderQuestion only overwrites
     * answerValue when the question carries a saved answer and only appends to selectedValues, so
     * skipping this would carry values over.
     */
    private fun clearSelections() {
        selectedValues.clear()
        answerValue = NONE_OPTION_VALUE
    }

    /**
     * Both outcomes end the interview the same way; a failure only adds the error event.
     */
    private suspend fun dismissInterview() {
        runCatching {
            interviewRepository.dismissInterviewAsync(interviewId).await()
        }.onSuccess {
            view?.setSubmitEnabled(false)
            view?.showMessage(interviewId)
        }.onFailure { failure ->
            // Just don't block them on failure
            view?.setSubmitEnabled(false)
            view?.showMessage(interviewId)
            recordEvent(ApiError(failure))
        }
    }

    /**
     * Asks for the question before questionId; a result means a back step is possible and calls
     * showLoading5, while none means questionId is the first and the view goes to
     * navigateToSummary. A failure only records the error.
     */
    private suspend fun fetchPreviousQuestion(questionId: String) {
        runCatching {
            interviewRepository.getPreviousInterviewQuestion(questionId).await()
        }.onSuccess { prevQuestion ->
            previousQuestion = prevQuestion.toRecord()
            if (previousQuestion != null) {
                view?.showLoading5()
            } else {
                view?.navigateToSummary()
            }
        }.onFailure { failure ->
            recordEvent(ApiError(failure))
        }
    }

    /**
     * Loads one question by id and renders it; on failure only the loading indicator is hidden and
     * the error recorded, leaving the earlier state on screen.
     */
    private suspend fun fetchQuestion(questionId: String) {
        currentQuestionId = questionId

        view?.showLoading()
        runCatching {
            interviewRepository.getInterviewQuestion(questionId).await()
        }.onSuccess { response ->
            view?.hideLoading()
            // Stored unconverted; renderQuestion does nothing when this is null.
            currentQuestion = response.data

            // Show the question page
            renderQuestion()

        }.onFailure { failure ->
            view?.hideLoading()
            recordEvent(ApiError(failure))
        }
    }

    /**
     * A null attributes object means there is no question; a missing id or type becomes an empty
     * string in the record.
     */
    private fun RawResponse<OptionalRecord<InterviewQuestion>>.toRecord(): Record<InterviewQuestion>? {
        val att = data.attributes
        // No attributes means there is no question
        return if (att != null) Record(
            att,
            data.id.orEmpty(),
            data.type.orEmpty()
        ) else null
    }

    //
    // Interview Presenter
    //
    private fun setAnswer(value: String) {
        answerValue = value
    }

    /**
     * previousQuestion is set from currentQuestion here, before the fetch below replaces it with
     * the server's answer; isSubmitting clears it instead, and both callers shown use the default
     * false.
     */
    private fun moveToQuestion(question: Record<InterviewQuestion>, isSubmitting: Boolean = false) {
        // Remember the current question as the previous one
        previousQuestion = if (isSubmitting) null else currentQuestion

        // Launched without waiting, so previousQuestion may change after this method returns.
        launch { fetchPreviousQuestion(question.id) }

        // Set up the current question
        currentQuestionId = question.id
        currentQuestion = question

        // Reset the default values for the new question
        clearSelections()
        // Reads the state set just above, so it must come last.
        renderQuestion()
    }

    private fun renderQuestion() {
        currentQuestion?.let { nextQuestion ->
            val hasAnswer: Boolean

            // Shows the question text; each branch below then sets inputType and shows the input
            // for its kind.
            view?.showErrorMessage(nextQuestion.attributes.question)

            // Default kept for text questions and for calendar questions whose format is none of
            // date, time or datetime, in which case no input is shown by the inner when.
            inputType = "text"
            when (val att = nextQuestion.attributes) {
                is InterviewCalendarQuestion -> {
                    val answerHint = att.answerOptions.hint
                    // let returns Unit for a saved answer and null otherwise, so hasAnswer is true
                    // exactly when att.answer is non-null; the trailing || false does not change
                    // it. The branches below use the same pattern.
                    hasAnswer = att.answer?.let {
                        answerValue = it.value
                    } != null || false

                    when(att.answerOptions.format) {
                        "date" -> {
                            inputType = "date"
                            val answerAsDate = parseDateOrNull(answerValue)
                            view?.showResult(answerHint, answerAsDate)
                        }

                        "time" -> {
                            inputType = "time"
                            val answerAsTime = parseTimeOrNull(answerValue)
                            view?.showTimeQuestion(answerHint, answerAsTime)
                        }

                        "datetime" -> {
                            inputType = "datetime"

                            // Parsed in the zone of tardis, matching formatServerDateTimeInZone in
                            // onDateTimeSelected.
                            val selectedDate = parseDateTimeInZoneOrNull(answerValue, tardis)
                            view?.showAnswer(answerHint, selectedDate)
                        }
                    }
                }

                is InterviewMultiSelectQuestion -> {
                    hasAnswer = att.answer?.let {
                        answerValue = it.value
                        // Round trip with the comma join in onTextAnswer. For example, "a,b"
                        // restores the selections a and b.
                        for (value in answerValue.split(",")) {
                            selectedValues.add(value)
                        }
                    } != null || false

                    inputType = "checkbox"

                    // Show the options together with the previous answers
                    val options = att.answerOptions.values.map { option ->
                        SelectOption(option.display, value = option.value)
                    }

                    view?.showMultipleChoice(options, answerValue)
                }

                is InterviewOptionQuestion -> {
                    val options = att.answerOptions.values.map { option ->
                        SelectOption(option.display, value = option.value)
                    }

                    hasAnswer = att.answer?.let {
                        answerValue = it.value
                    } != null || false

                    // Only the style "button" gives buttons; any other style, including a missing
                    // one, falls to the dropdown.
                    if (att.answerOptions.style == "button") {
                        inputType = "button"
                        view?.showQuestions(options, answerValue)
                    } else {
                        inputType = "dropdown"
                        val answerHint = att.answerOptions.hint

                        // Add an empty option for no answer
                        val values = listOf(
                            SelectOption(localize(R.string.answerNone), value = NONE_OPTION_VALUE)
                        ) + options

                        // The none option comes first, followed by the server's options in their
                        // order.
                        view?.showSummary(values, answerHint, answerValue)
                    }
                }

                is InterviewNumberQuestion -> {
                    inputType = "number"
                    val answerHint = att.answerOptions.hint
                    hasAnswer = att.answer?.let {
                        answerValue = it.value
                    } != null || false

                    view?.showDialog(answerHint, answerValue)
                }

                // Text question
                else -> {
                    hasAnswer = att.answer?.let {
                        answerValue = it.value
                    } != null || false

                    view?.showTitle(answerValue)
                }
            }

            // A saved answer gets showInterviewComplete and showEmptyState; no answer gets
            // finishInterview and showRetry.
            when (hasAnswer) {
                true -> {
                    view?.showInterviewComplete()
                    view?.showEmptyState()
                }

                false -> {
                    view?.finishInterview()
                    view?.showRetry()
                }
            }

            // Second set of view calls by input kind: buttons get showContent and clearInput,
            // typed text and numbers get showSubmitButton and showSubmitting, and all pickers and
            // lists get showSubmitButton and clearInput.
            when (inputType) {
                "button" -> {
                    view?.showContent()
                    view?.clearInput()
                }

                "text", "number" -> {
                    view?.showSubmitButton()
                    view?.showSubmitting()
                }

                else -> {
                    view?.showSubmitButton()
                    view?.clearInput()
                }
            }
        } // end of currentQuestion
    }

    /**
     * Only number questions can fail: an empty answer passes, text that is not a float fails, and
     * a value outside minimum or maximum fails. Any other kind, or no question, passes.
     */
    private fun isAnswerValid(): Boolean {
        var isValid = true
        when (val att = currentQuestion?.attributes) {
            is InterviewTextQuestion -> {
                // Any text is valid
            }

            is InterviewNumberQuestion -> {
                if (answerValue.isNotEmpty()) {
                    val answer = answerValue.toFloatOrNull()
                    if (answer != null) {
                        // Bounds are converted with toInt before comparing. Example: with minimum
                        // 1 and maximum 10, "12" gives 12.0 > 10 and is invalid, "abc" gives null
                        // and is invalid, and "" skips the checks and is valid.
                        val minNumber = att.answerOptions.minimum?.toInt()
                        if (minNumber != null && (answer < minNumber)) {
                            isValid = false
                        }

                        val maxNumber = att.answerOptions.maximum?.toInt()
                        if (maxNumber != null && (answer > maxNumber)) {
                            isValid = false
                        }
                    } else {
                        isValid = false
                    }
                }
            }
        }

        return isValid
    }

    //
    // Presenter Lifecycle
    //
    override fun showProgress() {
        // Clears the answer and submits at once through onRetry, so the question is answered with
        // no value.
        setAnswer("")
        onRetry()
    }

    /**
     * An empty value calls showRetry; any other value calls showEmptyState, plus
     * showInterviewComplete except for button questions. The value is stored either way.
     */
    override fun showError(value: String) {
        when (value.isEmpty()) {
            true -> view?.showRetry()
            false -> {
                view?.showEmptyState()
                if (inputType != "button") {
                    view?.showInterviewComplete()
                }
            }
        }

        setAnswer(value)
    }

    /**
     * Enables submit, then dismisses the whole interview; dismissInterview disables it again once
     * the request finishes.
     */
    override fun hideProgress() {
        view?.run {
            setSubmitEnabled(true)
        }
        launch { dismissInterview() }
    }

    override fun showNoInterviews() {
        view?.run {
            hideLoading5()
            showSaved()
            hideWarning()
        }
    }

    /**
     * Stored in server time format; any picked time counts as an answer.
     */
    override fun onTimeSelected(time: LocalTime) {
        setAnswer(time.formatTime(DateFormat.ServerTime))
        view?.showInterviewComplete()
    }

    /**
     * Attaches the view and loads the given question of the interview together with its previous question.
     */
    override fun startInterview(
        view: InterviewDetailView,
        interviewId: String,
        questionId: String,
        animate: Boolean
    ) {
        // The view must be attached before the view calls and launches below.
        super<BasePresenter>.attach(view)
        clearSelections()

        view.hideRetry()
        view.onSubmitClicked()

        when (animate) {
            true -> view.hideLoading5()
            else -> view.hideSubmitting()
        }

        // Set before the fetches start, so later showMessage calls see this interview.
        this.interviewId = interviewId
        // Both loads are launched without waiting for each other; which finishes first is not
        // fixed.
        launch { fetchQuestion(questionId) }
        launch { fetchPreviousQuestion(questionId) }
    }

    /**
     * Ends the flow the same way as a last answer in answerQuestion.
     */
    override fun onInterviewSaved() {
        view?.showMessage(interviewId)
    }

    /**
     * Does nothing when previousQuestion is null; otherwise moveToQuestion makes the current
     * question the new previous one and fetches the question before the target.
     */
    override fun onRefresh() {
        // Go back to the previous question
        previousQuestion?.let {
            moveToQuestion(it)
        }
    }

    /**
     * Submits the current answer when it is valid, and does nothing when currentQuestionId is
     * still null.
     */
    override fun onRetry() {
        if (isAnswerValid()) {
            currentQuestionId?.let { questionId ->
                val answer = answerValue
                // The answer was copied into a local before launching, so edits made while the
                // request runs do not change what is sent.
                launch { answerQuestion(questionId, answer) }
                return
            }

        } else {
            // Reached only for number questions, since isAnswerValid fails nothing else; the range
            // message needs both minimum and maximum, otherwise the generic message is shown.
            when (val orig = currentQuestion?.attributes) {
                is InterviewNumberQuestion -> {
                    view?.showSubtitle(
                        when (val min = orig.answerOptions.minimum?.toInt()) {
                            null -> localize(R.string.pleaseEnterValidNumber)
                            else -> when (val max = orig.answerOptions.maximum?.toInt()) {
                                null -> localize(R.string.pleaseEnterValidNumber)
                                else -> localize(R.string.pleaseEnterValidNumberBetween, mapOf("low" to "$min", "high" to "$max"))
                            }
                        })
                }
            }
        }
    }

    /**
     * Handles taps and selections for choice questions; other question kinds are ignored here.
     */
    override fun onTextAnswer(value: String) {
        when (val onSelect = currentQuestion?.attributes) {
            is InterviewMultiSelectQuestion -> {
                // Multi choice
                when (selectedValues.contains(value)) {
                    // A tap toggles the value: an already selected value is removed, any other is
                    // added.
                    true -> selectedValues.remove(value)
                    false -> selectedValues.add(value)
                }

                val answerOptions = (onSelect).answerOptions
                val min = answerOptions.minItems
                val max = answerOptions.maxItems

                // special case, selecting 1 will be the only value
                if (min == 1 && max == 1) {
                    // For exactly one allowed choice, the tap replaces the selection. Example:
                    // with [a] selected, tapping b gives [a, b] after the toggle and then [b];
                    // tapping a again with [a] gives [] and then [a], so the choice stays.
                    selectedValues.run {
                        clear()
                        add(value)
                    }
                }

                // A missing limit counts as met. Example: with minItems 2, maxItems 3 and one
                // selection, validMin is false, so finishInterview is called.
                val validMin = min?.let { (selectedValues.size >= it) } ?: true
                val validMax = max?.let { (selectedValues.size <= it) } ?: true

                // The selected values joined as the answer
                answerValue = selectedValues.joinToString(",")

                // Enable the button only when the selection count is within the limits
                when (validMin && validMax) {
                    true -> view?.showInterviewComplete()
                    else -> view?.finishInterview()
                }

                view?.showWarning(answerValue)
            }

            is InterviewOptionQuestion -> {
                // For buttons the tap submits at once through onRetry; for the dropdown it only
                // toggles completion, with an empty value calling finishInterview and any other
                // calling showInterviewComplete.
                setAnswer(value)

                when (inputType) {
                    "button" -> {
                        view?.showWarning(answerValue)
                        onRetry()
                    }

                    else -> {
                        when (value.isEmpty()) {
                            true -> view?.finishInterview()
                            false -> view?.showInterviewComplete()
                        }
                    }
                }
            }
        }
    }

    /**
     * Formatted in the zone of tardis, the same zone renderQuestion parses with.
     */
    override fun onDateTimeSelected(datetime: LocalDateTime) {
        setAnswer(formatServerDateTimeInZone(datetime, tardis))
        view?.showInterviewComplete()
    }

    override fun onDateSelected(date: LocalDate) {
        // Stored in the server date format; any picked date counts as an answer.
        setAnswer(formatServerDate(date, DateFormat.ServerDate))
        view?.showInterviewComplete()
    }

    companion object
}
