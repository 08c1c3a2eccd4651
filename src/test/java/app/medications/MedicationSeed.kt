package app.medications

/**
 * Medication statements as the service serves them (the `_ui` view the app reads), for the
 * medication presenters' tests. Times are server date-times in UTC; the stand-in works out each
 * schedule's dose of the asked day and its doses from the taken records.
 */
object MedicationSeed {
    fun statement(id: String, name: String, status: String = "active", schedulers: String = "", extra: String = ""): String =
        """{"id": "$id", "attributes": {"_ui": {"display-name": "$name", "dose-value": 100, "dose-unit": "mg",
            "reason-for-use": "Heart", "status": "$status", "schedulers": [$schedulers]$extra}}}"""

    fun scheduler(id: String, at: String): String =
        """{"id": "$id", "start-at": "$at", "send-reminder": true, "byday": ["MO", "WE"]}"""

    fun taken(id: String, schedulerId: String, status: String, at: String): String =
        """{"id": "$id", "attributes": {"medication-scheduler-id": "$schedulerId", "medication-statement-id": "s1", "status": "$status", "taken-at": "$at"}}"""
}
