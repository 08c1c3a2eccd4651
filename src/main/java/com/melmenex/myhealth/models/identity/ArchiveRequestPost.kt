/*
 * Payload carrying only a required individual id, with no default.
 */
package com.melmenex.myhealth.models.identity

data class ArchiveRequestPost(
        val individualId: String
)
