/*
 * Maps each feature toggle to the string key its boolean is stored under. FeatureGate reads the
 * key for the requested feature, and a true DEV entry turns every feature on.
 */
package app.prefs

/** Feature toggle labels resolved against [KeyValueStore]. */
enum class Feature(val label: String) {
    ABOUT("about"),
    ACTIONS("actions"),
    APPOINTMENTS("appointments"),
    BLUETOOTH("bluetooth"),
    CALL_ORG("call-org"),
    CHALLENGES("challenges"),
    DEV("dev"),
    FEEDBACK("feedback"),
    GOALS("goals"),
    HEALTH("health"),
    JOURNAL("journal"),
    LEARNING("learning"),
    MEDICATIONS("medications"),
    MESSAGING("messaging"),
    NUTRITION("nutrition"),
    ORG_OBSERVATIONS("org-observ"),
    SHARING("sharing"),
    SURVEYS("surveys"),
    TODO("todo"),
    WELLNESS_VISION("wellness-vis"),
}
