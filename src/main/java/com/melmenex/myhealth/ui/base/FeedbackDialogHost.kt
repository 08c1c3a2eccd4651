package com.melmenex.myhealth.ui.base

/**
 * Interface allows implementers to have a Feedback Dialog shown.
 */
interface FeedbackDialogHost {

    /**
     * Shows the feedback dialog.
     */
    fun showFeedbackDialog(
        title: String,
        subject: String? = null,
        initialText: String? = null,
        sourceId: String? = null,
        extra: String? = null,
        submitAlways: Boolean = false
    )
}
