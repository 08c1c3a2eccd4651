/*
 * Maps each session or app-state setting to the exact string used as its storage key. Every read
 * and write goes through that string, so renaming a constant is harmless, but changing its string
 * loses values stored under the old one. The casing styles mix camelCase, kebab-case and upper
 * snake case, and each must be kept exactly as written.
 */
package app.prefs

/**
 * The key enum backing [SessionRepository]. Each [key] string is the exact, persisted
 * SharedPreferences name (e.g. accessToken, refresh-token, currentIndividualId).
 */
enum class PrefKey(val key: String) {
    ACCESS_TOKEN("accessToken"),
    BASE_URL("baseUrl"),
    COACH_MARKS_SHOWN("COACH_MARKS_SHOWN"),
    CONFIGURE_TRACKING_PRESENTED("CONFIGURE_TRACKING_PRESENTED"),
    CURRENT_DATA_SOURCE("CURRENT_DATA_SOURCE"),
    CURRENT_INDIVIDUAL_ID("currentIndividualId"),
    DEBUGGER_ID("debuggerId"),
    DEBUGGER_SCOPES("debuggerScopes"),
    FCM_TOKEN("FCMToken"),
    FIRST_NAME("first-name"),
    LAST_NAME("lastName"),
    LOCATION_PRESENTED("LOCATION_PRESENTED"),
    MANAGE_DASHBOARD_DIALOG_PRESENTED("MANAGE_DASHBOARD_DIALOG_PRESENTED"),
    NEW_LOOK_TOUR_2020_SHOWN("newLookTour2020Shown"),
    ON_BOARDING_PRESENTED("ON_BOARDING_PRESENTED"),
    ORGANIZATIONS("ORGANIZATIONS"),
    /**
     * The stored name differs from the constant here: PRIMARY_INDIVIDUAL_ID is saved as
     * individualId, while CURRENT_INDIVIDUAL_ID is saved as currentIndividualId.
     */
    PRIMARY_INDIVIDUAL_ID("individualId"),
    PROFILE_PHOTO("profilePhoto"),
    REFRESH_TOKEN("refresh-token"),
    ROOTED_WARNING("ROOTED_WARNING"),
    SELECT_PHOTO_PRESENTED("SELECT_PHOTO_PRESENTED"),
    USE_HOME_FEED_NAVIGATION("useHomeFeedNavigation"),
    USER_DEVICE_ID("userDeviceId"),
    USER_ID("userId"),
    USER_EMAIL("userEmail"),
    USER_INFO("userInfo"),
    WELCOME_PRESENTED("WELCOME_PRESENTED"),
    // Runtime-permission request markers
    PERM_REQ_CAMERA("permReqCamera"),
    PERM_REQ_ACCESS_FINE_LOCATION("permReqAccessFineLocation"),
    PERM_REQ_RECORD_AUDIO("permReqRecAudio"),
    PERM_REQ_READ_EXTERNAL_STORAGE("permReqReadExtStorage"),
}
