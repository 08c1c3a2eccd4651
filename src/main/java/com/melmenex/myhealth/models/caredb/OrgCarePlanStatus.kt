/*
 * Names the care plan status strings as constants for the plain-String OrgCarePlan.status field,
 * which accepts any string; Active equals its default value.
 */
package com.melmenex.myhealth.models.caredb

/**
active, draft, on-hold, revoked, completed, entered-in-error, unknown
 */
class OrgCarePlanStatus {
    companion object {
        const val Active = "active"
        const val Draft = "draft"
        const val OnHold = "on-hold"
        const val Revoked = "revoked"
        const val Completed = "completed"
        const val EnteredInError = "entered-in-error"
        const val Unknown = "unknown"
    }
}
