package com.melmenex.myhealth.models.showboat

/*
    A Disclaimer is a legal statement
    associated with a health reading.
 */
data class Disclaimer(
    val text: String
)
