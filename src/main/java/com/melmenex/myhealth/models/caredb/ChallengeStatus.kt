/*
 * Three compile-time string constants for challenge states, reached through the class name.
 */
package com.melmenex.myhealth.models.caredb

class ChallengeStatus {
    companion object {
        const val Active = "active"
        const val Complete = "complete"
        const val Pending = "pending"
    }
}
