package app.feedback

import com.melmenex.myhealth.ui.base.Presenter

interface FeedbackPresenterContract : Presenter<FeedbackView> {
    /**
     * sourceId is nullable. The dialog passes its own sourceId here from show().
     */
    fun attach(view: FeedbackView, sourceId: String?)
    fun submitFeedback(feedback: String)
}
