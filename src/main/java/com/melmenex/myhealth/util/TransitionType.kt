package com.melmenex.myhealth.util

enum class TransitionType {
    HORIZONTAL,
    VERTICAL,
    FADE
}
