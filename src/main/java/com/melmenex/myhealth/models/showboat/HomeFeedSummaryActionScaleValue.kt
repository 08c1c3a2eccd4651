/*
 * Five string constants name the points of an agreement scale, from strongly disagree to strongly
 * agree, each prefixed "scale-".
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedSummaryActionScaleValue {
    /**
     * Being const in a companion object, they are read without an instance, as in
     * HomeFeedSummaryActionScaleValue.Agree.
     */
    companion object {
        const val Agree = "scale-agree"
        const val Disagree = "scale-disagree"
        const val Neutral = "scale-neutral"
        const val StronglyAgree = "scale-strongly-agree"
        const val StronglyDisagree = "scale-strongly-disagree"
    }
}
