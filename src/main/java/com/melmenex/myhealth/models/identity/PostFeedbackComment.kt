/*
 * Holds feedback text with the page and individual it concerns; every field is required.
 */
package com.melmenex.myhealth.models.identity

data class PostFeedbackComment(val comment: String, val currentPage: String, val individualId: String)
