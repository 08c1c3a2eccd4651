package app.feedback

import com.melmenex.myhealth.ui.base.Presenter

interface FeedbackPresenterContract : Presenter<FeedbackView> {
    /**
     * sentMessage is nullable. The dialog passes its own sentMessage here from show().
     */
    fun attach(view: FeedbackView, sentMessage: String?)
    fun submitFeedback(feedback: String)
}
