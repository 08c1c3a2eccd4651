package com.melmenex.myhealth.ui.base

/**
 * Interface allows implementers to have a Feedback Dialog shown.
 */
interface FeedbackDialogHost {

    /**
     * Shows the feedback dialog. subject prefixes the text sent, initialText fills the input,
     * extra labels the input, and sentMessage is the message shown once the feedback is sent.
     */
    fun showFeedbackDialog(
        title: String,
        subject: String? = null,
        initialText: String? = null,
        sentMessage: String? = null,
        extra: String? = null,
        submitAlways: Boolean = false
    )
}
