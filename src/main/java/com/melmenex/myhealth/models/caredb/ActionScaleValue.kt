/*
 * Five string constants form the answer set, running from strongest agreement to strongest
 * disagreement.
 */
package com.melmenex.myhealth.models.caredb

/** Values for [ActionType.Scale] actions. */
class ActionScaleValue {
    /**
     * As companion consts, these are compile-time strings read without creating an instance.
     */
    companion object {
        const val StronglyAgree = "strongly-agree"
        const val Agree = "agree"
        const val Neutral = "neutral"
        const val Disagree = "disagree"
        const val StronglyDisagree = "strongly-disagree"
    }
}
