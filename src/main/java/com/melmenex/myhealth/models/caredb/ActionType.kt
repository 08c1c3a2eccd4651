/*
 * Four string constants name the action kinds; Scale pairs with the ActionScaleValue constants.
 */
package com.melmenex.myhealth.models.caredb

/** Action type values. */
class ActionType {
    companion object {
        const val Value = "value"
        const val Able = "able"
        const val Achieve = "achieve"
        const val Scale = "scale"
    }
}
