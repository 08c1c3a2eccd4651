package app.medications

/**
 * Medication statements as the service serves them (the `_ui` view the app reads), for the
 * medication presenters' tests. Times are server date-times in UTC.
 */
object MedicationSeed {
    fun statement(id: String, name: String, status: String = "active", schedulers: String = "", extra: String = ""): String =
        """{"id": "$id", "attributes": {"_ui": {"display-name": "$name", "dose-value": 100, "dose-unit": "mg",
            "reason-for-use": "Heart", "status": "$status", "schedulers": [$schedulers]$extra}}}"""

    fun scheduler(id: String, at: String, takens: String = ""): String =
        """{"id": "$id", "recurrence": "$at", "start-at": "$at", "send-reminder": true, "byday": ["MO", "WE"], "takens": [$takens]}"""

    fun taken(id: String, status: String, at: String): String = """{"id": "$id", "status": "$status", "taken-at": "$at"}"""
}
