package app.settings

/**
 * Names the two settings lists; each value selects one item list and one adapter.
 */
enum class SettingsSection {
    QuickAccess,
    AppPreferences
}
