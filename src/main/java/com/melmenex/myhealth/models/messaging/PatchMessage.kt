/*
 * Only individualId is required; draft and message default to null when omitted.
 */
package com.melmenex.myhealth.models.messaging

class PatchMessage(val individualId: String, val draft: Boolean? = null, val message: String? = null)
