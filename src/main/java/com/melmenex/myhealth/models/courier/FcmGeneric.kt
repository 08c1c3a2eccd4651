package com.melmenex.myhealth.models.courier

/**
 * The push of an empty category: title and body only.
 */
class FcmGeneric(override val body: String, override val title: String) : Fcm()
