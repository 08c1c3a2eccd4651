/*
 * Declares the outward face of the app's dependency graph. Seven getters hand out shared services
 * by interface type. Every other member is an inject method that takes one existing object and
 * returns Unit, so any work it does is done to that object. The getter types match what AppModule
 * produces, such as DataManager backed by AppDataManager and SessionRepository backed by
 * SessionStore. An implementation must supply every member, and the interface itself sets no order
 * in which they are called.
 */
package app.di

import app.data.DataManager
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.prefs.SessionRepository
import com.melmenex.myhealth.MelmenexApp
import com.melmenex.myhealth.MainActivity
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.services.MessengerService
import com.melmenex.myhealth.ui.interviews.InterviewDialog
import com.melmenex.myhealth.ui.journal.edit.JournalEditFragment
import com.melmenex.myhealth.ui.landing.LandingActivity
import com.melmenex.myhealth.ui.nutrition.favorites.NutritionFavoritesListView
import com.melmenex.myhealth.ui.nutrition.history.NutritionHistoryListView
import com.melmenex.myhealth.ui.nutrition.meals.list.MealListView
import com.melmenex.myhealth.ui.onboarding.OnboardingActivity
import com.melmenex.myhealth.ui.video.VideoActivity
import com.melmenex.myhealth.ui.video.VideoActivity2
import com.melmenex.myhealth.ui.video.incoming.IncomingCallDialog
import com.melmenex.myhealth.ui.widgets.password.PasswordInputView
import com.melmenex.myhealth.ui.widgets.search.SearchInputView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.barcode.BarcodeScanActivity
import medications.history.MedicationHistoryFragment
import nutrition.goal.NutritionGoalDialog
import app.add.AddFragment
import mivira.MiviRaFragment
import app.form.FormView2
import locationpermission.LocationPermissionFragment
import app.time.Clock
import app.belrebex.SetBelreBexDialog
import preferences.PreferencesFragment
import app.devices.DevicesFragment
import app.surveys.SurveysFragment
import actions.all.ActionAllFragment
import app.medication.take.MedicationTakeDialog
import app.error.GenericErrorDialog
import home.HomeFragment
import app.feedback.FeedbackDialog
import helpcenter.HelpCenterFragment
import challenges.details.ChallengeDetailsFragment
import app.nutrition.details.NutritionDetailsFragment
import app.dorreza.details.ChartDetailsFragment
import meal.edit.MealEditFragment
import app.devices.view.NutritionLogFragment
import actions.ActionsFragment
import app.medications.edit.MedicationEditFragment
import app.medications.details.MedicationDetailsFragment
import app.ui.mealplan.MealPlanDetailsFragment
import aboutme.edit.AboutMeEditFragment
import app.sharing.SharingFragment
import appointments.AppointmentsFragment
import accounts.switcher.SwitchAccountFragment
import app.challenges.ChallengesFragment
import app.dorreza.DorreZaFragment
import app.conversations.ConversationsFragment
import app.chart2.ChartView
import app.password.ChangePasswordFragment
import onboarding.photo.SelectPhotoFragment
import actionvalue.ActionValueDialog
import app.dorreza.addhealthrecord.AddHealthRecordDialog
import journal.JournalFragment
import app.actions.detail.ActionDetailFragment
import actioncreate.fragment.ActionCreateFragment
import app.nutrition.mealplanedit.MealPlanEditFragment
import join.JoinFragment
import prinedex.PrineDexFragment
import lorrador.LorraDorFragment
import app.macros.NutritionSummaryFragment
import appointment.details.AppointmentDetailsFragment
import devices.oauth.OAuthTypeFragment
import app.nutrition.search.NutritionSearchFragment
import todo.TodoDetailsFragment
import app.notifications.NotificationsFragment
import app.todos.TodosFragment
import ui.actions.edit.ActionEditFragment
import app.homefeed2.HomeFeedEditFragment
import app.verify.VerifyEmailFragment
import app.onboarding.tracking.ConfigureTrackingFragment
import app.actioncompletion.ActionCompletionDialog
import app.synodor.SynoDorFragment
import login.LoginFragment
import app.landing.LandingFragment
import app.wizard.model.ConnectDeviceFragment
import app.messages.MessagesFragment
import passwordreset.ResetPasswordFragment
import app.contacts.ContactsFragment
import notifications.EmailNotificationPreferencesLayout
import nutrition.custom.NutritionAddCustomFragment
import app.settings.SettingsFragment
import app.synodor.details.CarePlanDetailsFragment
import app.navigation.edit.NavigationEditFragment
import dorreza.manage.ManageDorreZaFragment
import app.mealdetails.MealDetailsFragment
import app.more.MoreFragment
import app.medications.MedicationsFragment
import actionchart.ActionChartFragment
import testresults.TestResultsFragment
import chart.history.ChartHistoryFragment
import aboutme.AboutMeFragment
import learning.LearningFragment

/**
 * Every parameter is a non-null type, so a Kotlin caller holding a nullable reference has to check
 * it before calling any inject method; passing a nullable value is rejected at compile time.
 */
interface AppComponent {
	/**
	 * AppModule builds its Localizer as a LocalizedStrings from the Context, a new
	 * LocaleInformation and a new BuildInformation.
	 */
	fun getLocalizer(): Localizer
	/**
	 * AppModule's method of the same name returns a new BuildInformation on every call rather than
	 * a cached one.
	 */
	fun createBuildInfo(): BuildInfo
	/**
	 * AppModule's provideTricorder passes an AppTricorder through under this AnalyticsTracker
	 * type.
	 */
	fun getAnalyticsTracker(): AnalyticsTracker
	/**
	 * AppModule backs this with providePrefsManager, which returns the SessionStore it is given
	 * unchanged.
	 */
	fun getSessionRepository(): SessionRepository
	/**
	 * AppModule's provideSessionTracker returns the Clock object referenced by name, so every
	 * caller there gets that same instance.
	 */
	fun getClock(): Clock
	/**
	 * AppModule wraps FirebaseCrashlytics.getInstance() in a FirebaseCrashReporter, making a new
	 * wrapper on each call around that shared instance.
	 */
	fun getCrashReporter(): CrashReporter
	/**
	 * DataManager is the interface here; AppModule's provideAppDataManager hands an AppDataManager
	 * through as it.
	 */
	fun getDataManager(): DataManager

	/**
	 * Each inject method names its concrete parameter type, so callers choose the method by name
	 * and not through overload resolution. A newly injectable class therefore needs its own
	 * uniquely named member here and in every implementation.
	 */
	fun injectSettingsFragment(settingsFragment: SettingsFragment)

	fun injectNutritionSummaryFragment(nutritionSummaryFragment: NutritionSummaryFragment)

	fun injectSelectPhotoFragment(selectPhotoFragment: SelectPhotoFragment)

	fun injectManageDorreZaFragment(manageDorreZaFragment: ManageDorreZaFragment)

	fun injectVerifyEmailFragment(verifyEmailFragment: VerifyEmailFragment)

	fun injectNotificationsFragment(notificationsFragment: NotificationsFragment)

	fun injectMealListView(mealListView: MealListView)

	fun injectPreferencesFragment(preferencesFragment: PreferencesFragment)

	fun injectFormView2(formView2: FormView2)

	fun injectJournalEditFragment(journalEditFragment: JournalEditFragment)
	fun injectJournalFragment(journalFragment: JournalFragment)
	fun injectLandingActivity(landing: LandingActivity)
	fun injectAboutMeFragment(aboutMeFragment: AboutMeFragment)
	fun injectJoinFragment(joinFragment: JoinFragment)

	fun injectCarePlanDetailsFragment(detailsFragment: CarePlanDetailsFragment)
	fun injectSynoDorFragment(synoDorFragment: SynoDorFragment)
	fun injectChangePasswordFragment(changePasswordFragment: ChangePasswordFragment)
	fun injectNavigationEditFragment(navigationEditFragment: NavigationEditFragment)
	fun injectConnectDeviceFragment(connectDeviceFragment: ConnectDeviceFragment)
	fun injectOAuthTypeFragment(oauthFragment: OAuthTypeFragment)
	fun injectMessagesFragment(messagesFragment: MessagesFragment)
	fun injectMealPlanDetailsFragment(mealPlanDetailsFragment: MealPlanDetailsFragment)
	fun injectMealPlanEditFragment(mealPlanEditFragment: MealPlanEditFragment)
	fun injectMealDetailsFragment(mealDetailFragment: MealDetailsFragment)
	fun injectMealEditFragment(mealEditFragment: MealEditFragment)
	fun injectMedicationsFragment(medicationsFragment: MedicationsFragment)
	fun injectMedicationDetailsFragment(medicationDetailsFragment: MedicationDetailsFragment)
	fun injectMedicationEditFragment(medicationEditFragment: MedicationEditFragment)

	fun injectDorreZaFragment(dorreZaFragment: DorreZaFragment)
	fun injectDevicesFragment(devicesFragment: DevicesFragment)
	fun injectSharingFragment(sharingFragment: SharingFragment)
	fun injectMoreFragment(moreFragment: MoreFragment)
	fun injectSwitchAccountFragment(switchAccountFragment: SwitchAccountFragment)
	fun injectPasswordInputView(passwordInputView: PasswordInputView)
	fun injectTextInputView(textInputView: TextInputView)
	fun injectSearchInputView(searchInputView: SearchInputView)
	fun injectMessengerService(messengerService: MessengerService)

	/**
	 * MelmenexApp goes through the same interface, in the same single-argument form, as every
	 * screen, view, dialog and service listed here.
	 */
	fun injectMelmenexApp(melmenexApp: MelmenexApp)
	fun injectLoginFragment(loginFragment: LoginFragment)
	fun injectOnboardingActivity(onboardingActivity: OnboardingActivity)

	fun injectLandingFragment(landing: LandingFragment)
	fun injectResetPasswordFragment(resetPasswordFragment: ResetPasswordFragment)
	fun injectAboutMeEditFragment(aboutMeEditFragment: AboutMeEditFragment)
	fun injectNutritionAddCustomFragment(nutritionAddCustomFragment: NutritionAddCustomFragment)
	fun injectNutritionLogFragment(nutritionLogFragment: NutritionLogFragment)


	fun injectConfigureTrackingFragment(configureTrackingFragment: ConfigureTrackingFragment)

	/**
	 * Dialog-named types are injected in exactly the same way as the fragment-named ones; the
	 * interface draws no distinction between them.
	 */
	fun injectIncomingCallDialog(incomingCallDialog: IncomingCallDialog)
	fun injectGenericErrorDialog(genericErrorFragment: GenericErrorDialog)
	fun injectHelpCenterFragment(helpCenterFragment: HelpCenterFragment)
	fun injectFeedbackDialog(feedbackDialog: FeedbackDialog)
	fun injectBarcodeScanActivity(barcodeScanActivity: BarcodeScanActivity)
	fun injectNutritionFavoritesListView(nutritionFavoritesListView: NutritionFavoritesListView)
	fun injectNutritionGoalDialog(nutritionGoalDialog: NutritionGoalDialog)
	fun injectEmailNotificationPreferencesLayout(
			emailNotificationPreferencesLayout: EmailNotificationPreferencesLayout)

	fun injectLocationPermissionFragment(locationPermissionFragment: LocationPermissionFragment)
	fun injectLearningFragment(learningFragment: LearningFragment)
	/**
	 * VideoActivity2 and VideoActivity each have their own member. A VideoActivity2 could reach
	 * injectVideoActivity only if it were a subtype, and that method still sees it only through
	 * the VideoActivity parameter type.
	 */
	fun injectVideoActivity2(videoActivity2: VideoActivity2)
	fun injectVideoActivity(videoActivity: VideoActivity)
	fun injectMedicationHistoryFragment(medicationHistoryFragment: MedicationHistoryFragment)
	fun injectNutritionHistoryListView(nutritionListView: NutritionHistoryListView)
	fun injectLorraDorFragment(lorraDorFragment: LorraDorFragment)
	fun injectMiviRaFragment(miviRaFragment: MiviRaFragment)
	fun injectSurveysFragment(surveysFragment: SurveysFragment)
	fun injectSetBelreBexDialog(setBelreBexDialog: SetBelreBexDialog)
	fun injectAddHealthRecordDialog(addHealthRecordDialog: AddHealthRecordDialog)
	fun injectTestResultsFragment(testResultsFragment: TestResultsFragment)

	fun injectHomeFragment(homeFragment: HomeFragment)
	fun injectNutritionDetailsFragment(nutritionDetailsFragment: NutritionDetailsFragment)
	fun injectActionsFragment(actionsFragment: ActionsFragment)
	fun injectActionDetailFragment(actionDetailFragment: ActionDetailFragment)
	fun injectPrineDexFragment(prineDexFragment: PrineDexFragment)
	fun injectChallengesFragment(challengesFragment: ChallengesFragment)
	fun injectChallengeDetailsFragment(challengeDetailsFragment: ChallengeDetailsFragment)
	fun injectConversationsFragment(conversationsFragment: ConversationsFragment)

	fun injectActionAllFragment(actionAllFragment: ActionAllFragment)
	fun injectAppointmentDetailsFragment(appointmentDetailsFragment: AppointmentDetailsFragment)
	fun injectChartDetailsFragment(chartDetailsFragment: ChartDetailsFragment)
	fun injectChartHistoryFragment(chartHistoryFragment: ChartHistoryFragment)


	fun injectTodosFragment(todosFragment: TodosFragment)
	fun injectContactsFragment(contactsFragment: ContactsFragment)
	/**
	 * From here on the parameters are named value rather than after their type, so a caller using
	 * named arguments must write value.
	 */
	fun injectChartView(value: ChartView)
	fun injectAppointmentsFragment(value: AppointmentsFragment)
	fun injectTodoDetailsFragment(value: TodoDetailsFragment)
	fun injectActionEditFragment(value: ActionEditFragment)
	fun injectNutritionSearchFragment(value: NutritionSearchFragment)
	fun injectActionCreateFragment(value: ActionCreateFragment)
	fun injectHomeFeedEditFragment(value: HomeFeedEditFragment)
	fun injectAddFragment(value: AddFragment)

	fun injectActionCompletionDialog(value: ActionCompletionDialog)
	fun injectInterviewDialog(value: InterviewDialog)
	fun injectMedicationTakeDialog(value: MedicationTakeDialog)
	fun injectActionValueDialog(value: ActionValueDialog)

	fun injectActionChartFragment(value: ActionChartFragment)

	fun injectMainActivity(mainActivity: MainActivity)
}
