/*
 * Lists the page update kinds: a date change and three search stages.
 */
package com.melmenex.myhealth.models.analytics

enum class PageUpdateCode {
    DateChange,
    Search,
    SearchReturned,
    SearchFailed
}
