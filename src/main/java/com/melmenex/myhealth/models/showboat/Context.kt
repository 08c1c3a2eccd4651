package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.common.Record

/*
Data about an individual for this app instance
 */
data class Context(
    val preferences: Record<Preferences>,
    val individual: Individual
)
