/*
 * Maps page identifiers to the resources for navigation tabs and More-menu rows: bottom-tab icons,
 * More-menu icons and titles, settings tab names and icons, and a repeating tab colour. The
 * name-based lookups compare against Page constant names, so a string that matches no listed name
 * gives 0 or an empty string instead of failing. The Page overloads of title and icon just pass
 * the constant's name on, while tabName and tabIcon match the Page value itself.
 */
package app.more

import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R

/** Colours handed out in turn by [tabColor]. */
private val tabColors = listOf(R.color.turquoiseBlue, R.color.apricot, R.color.pink, R.color.greenBlue, R.color.barney)

/**
 * Covers Home and More but not SignOut; any unlisted name, including a misspelt one, gives 0.
 */
fun bottomTabIcon(name : String) : Int {
  return when (name) {
    Page.Actions.name            -> R.drawable.bottom_tab_actions
    Page.Appointments.name       -> R.drawable.bottom_tab_appointments
    // SynoDor uses the care-plans drawable and DorreZa uses the health drawable.
    Page.SynoDor.name          -> R.drawable.bottom_tab_care_plans
    Page.Challenges.name         -> R.drawable.bottom_tab_challenges
    Page.ConnectedDevices.name   -> R.drawable.bottom_tab_connected_devices
    Page.DorreZa.name         -> R.drawable.bottom_tab_health
    Page.HelpCenter.name         -> R.drawable.bottom_tab_help_center
    Page.Home.name               -> R.drawable.bottom_tab_home
    Page.Journal.name            -> R.drawable.bottom_tab_journal
    Page.Learning.name           -> R.drawable.bottom_tab_learning
    Page.Medications.name        -> R.drawable.bottom_tab_medications
    Page.MessageChannels.name    -> R.drawable.bottom_tab_messages
    Page.More.name               -> R.drawable.bottom_tab_more
    Page.MyAccount.name          -> R.drawable.bottom_tab_my_account
    Page.Notifications.name      -> R.drawable.bottom_tab_notifications
    Page.NutritionLog.name       -> R.drawable.bottom_tab_nutrition
    Page.Settings.name           -> R.drawable.bottom_tab_settings
    Page.Surveys.name            -> R.drawable.bottom_tab_surveys
    Page.TestResults.name        -> R.drawable.bottom_tab_test_results
    Page.Todos.name              -> R.drawable.bottom_tab_todos
    
    else                         -> 0
  }
}

/**
 * Cycles through the five colours: index 7 gives 7 % 5 = 2, the third colour. The index must not
 * be negative, because a negative remainder indexes out of range and throws.
 */
fun tabColor(index : Int) : Int {
  return tabColors[index % tabColors.size]
}

/**
 * Delegates by the constant's name, so both overloads give the same title for a page.
 */
fun title(page : Page, i18n : Localizer) : String {
  return title(page.name, i18n)
}

/**
 * Only ten pages have a localized label here; any other name, such as Home or Settings, yields an
 * empty string.
 */
fun title(pageName : String, i18n : Localizer) : String {
  return when (pageName) {
    Page.Actions.name        -> i18n.localize(R.string.moreActionsLabel)
    Page.Appointments.name   -> i18n.localize(R.string.moreAppointmentsLabel)
    Page.SynoDor.name      -> i18n.localize(R.string.moreSynoDorLabel)
    Page.Challenges.name     -> i18n.localize(R.string.moreChallengesLabel)
    Page.Journal.name        -> i18n.localize(R.string.moreJournalLabel)
    Page.Learning.name       -> i18n.localize(R.string.moreLearningLabel)
    Page.Medications.name    -> i18n.localize(R.string.moreMedicationsLabel)
    Page.NutritionLog.name   -> i18n.localize(R.string.moreNutritionLabel)
    Page.TestResults.name    -> i18n.localize(R.string.moreTestResultsLabel)
    Page.Todos.name          -> i18n.localize(R.string.moreTodosLabel)
    
    else                     -> ""
  }
}

fun icon(page : Page) : Int {
  return icon(page.name)
}

/**
 * Unlike bottomTabIcon, this covers SignOut but not Home or More; unlisted names give 0.
 */
fun icon(pageName : String) : Int {
  return when (pageName) {
    Page.Actions.name            -> R.drawable.more_actions
    Page.Appointments.name       -> R.drawable.more_appointments
    Page.SynoDor.name          -> R.drawable.more_care_plans
    Page.Challenges.name         -> R.drawable.more_challenges
    Page.ConnectedDevices.name   -> R.drawable.more_connect_devices
    Page.DorreZa.name         -> R.drawable.more_health
    Page.HelpCenter.name         -> R.drawable.more_help_center
    Page.Journal.name            -> R.drawable.more_journal
    Page.Learning.name           -> R.drawable.more_learning
    Page.Medications.name        -> R.drawable.more_medications
    Page.MessageChannels.name    -> R.drawable.more_messages
    Page.MyAccount.name          -> R.drawable.more_my_account
    Page.Notifications.name      -> R.drawable.more_notifications
    Page.NutritionLog.name       -> R.drawable.more_nutrition
    Page.Settings.name           -> R.drawable.more_settings
    Page.SignOut.name            -> R.drawable.more_sign_out
    Page.Surveys.name            -> R.drawable.more_surveys
    Page.TestResults.name        -> R.drawable.more_test_results
    Page.Todos.name              -> R.drawable.more_to_do
    
    else                         -> 0
  }
}

/**
 * Handles only the permission and edit pages; every other page gives an empty string.
 */
fun tabName(page : Page, i18n : Localizer) : String {
  return when (page) {
    Page.BluetoothPermission       -> i18n.localize(R.string.bluetooth)
    Page.CameraPermission          -> i18n.localize(R.string.camera)
    Page.HomeFeedEdit              -> i18n.localize(R.string.homeFeed)
    Page.LocationPermission        -> i18n.localize(R.string.location)
    Page.MainNavigationEdit        -> i18n.localize(R.string.mainNavigation)
    Page.NotificationPermissions   -> i18n.localize(R.string.notifications)
    Page.PhotoPermissions          -> i18n.localize(R.string.photos)
    
    else                           -> ""
  }
}

/**
 * Covers the same seven pages as tabName, so any page with a tab name also has an icon; other
 * pages give 0.
 */
fun tabIcon(page : Page) : Int {
  return when (page) {
    Page.BluetoothPermission       -> R.drawable.ic_ico_bluetooth
    Page.CameraPermission          -> R.drawable.ic_ico_camera
    Page.HomeFeedEdit              -> R.drawable.ic_ico_home
    Page.LocationPermission        -> R.drawable.ic_ico_location
    Page.MainNavigationEdit        -> R.drawable.ic_ico_mainnav
    Page.NotificationPermissions   -> R.drawable.ic_ico_notifications
    Page.PhotoPermissions          -> R.drawable.ic_ico_photos
    
    else                           -> 0
  }
}
