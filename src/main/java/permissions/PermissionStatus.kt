package permissions

/**
 * Without a rationale, DENIED_ALWAYS and NEVER_ASKED differ only by the stored request flag.
 */
enum class PermissionStatus {
    DENIED,             // denied, rationale may be shown
    DENIED_ALWAYS,      // requested before and denied without rationale to show
    GRANTED,            // granted
    NEVER_ASKED         // never requested
}
