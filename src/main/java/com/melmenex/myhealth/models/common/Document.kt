/*
 * Builds a Document from a service record, picking a title translated for the given language when
 * one exists.
 */
package com.melmenex.myhealth.models.common

import com.melmenex.myhealth.models.identity.ServiceDocument
import com.melmenex.myhealth.models.identity.Translation

data class Document(val id: String, val name: String) {
    companion object {
        fun fromRecord(record: Record<ServiceDocument>, lang: String): Document {
            val title = record.attributes.title ?: ""
            // The first translation whose locale starts with lang wins, so "en" matches "en-US"; a
            // null locale never matches.
            val translation =
                record.attributes.translations?.find { t -> t.locale?.startsWith(lang) ?: false }
            // A matching translation without a title falls back to the record title, which is
            // empty when missing.
            val name = if (translation != null) translation.title ?: title else title
            return Document(record.id, name)
        }
    }
}
