/*
 * Interview quick-add entry that pairs interview data with a type defaulting to "interview".
 */
package com.melmenex.myhealth.models.showboat

class QuickAddTypeInterview(
    val data: QuickAddTypeInterviewData,
    override val type: String = "interview"
) : QuickAddType()
