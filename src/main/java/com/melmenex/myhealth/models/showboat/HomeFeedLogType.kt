/*
 * Holds the string codes that the HomeFeedLog subclasses use as their default entryType. The
 * constants are reached through the companion object, as in HomeFeedLogType.SUMMARY, and the class
 * itself has no instance state.
 */
package com.melmenex.myhealth.models.showboat

/** List of Home Feed log entry types. */
class HomeFeedLogType {
    companion object {
        const val BANNER = "banner"
        const val DEVICE_PROMPT = "device-prompt"
        const val INTERVIEW = "interview"
        const val MEDICATION_SCHEDULER = "medication-scheduler"
        const val NOTIFICATION = "notification"
        const val NOTIFICATION_SUMMARY_CONTENT = "notification-summary-content"
        const val NOTIFICATION_SUMMARY_GENERIC = "notification-summary-generic"
        const val SHORTCUTS = "shortcuts"
        const val SUMMARY = "summary"
        const val TIMESERIES = "timeseries"
        const val TODO = "todo"
        const val WELLNESS_VISION = "wellness-vision"
        const val WELLNESS_VISION_PROMPT = "wellness-vision-prompt"
    }
}
