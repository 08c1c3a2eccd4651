/*
 * Closed set of attachment list items: an add tile, a stored record held as base64 with a mutable
 * deleted flag, and a local file.
 */
package com.melmenex.myhealth.ui.journal.edit

import java.io.File

sealed class JournalAttachment {

    data class Add(val label: String = "") : JournalAttachment()

    data class Record(val base64Image: String, var deleted: Boolean = false, val id: String) : JournalAttachment()

    data class Local(val file: File) : JournalAttachment()
}
