package app.di;

import app.actionreminders.ActionRemindersPresenter;
import app.actionreminders.ActionRemindersPresenter_Factory;
import app.analytics.AnalyticsTracker;
import app.analytics.AppAnalyticsTracker;
import app.analytics.AppAnalyticsTracker_Factory;
import app.analytics.CrashReporter;
import app.badges.BadgeManager;
import app.badges.BadgeManager_Factory;
import app.charts.ChartInfoManager;
import app.charts.ChartInfoManager_Factory;
import app.data.AppDataManager;
import app.data.AppDataManager_Factory;
import app.data.DataManager;
import app.device.DeviceInfo;
import app.device.DeviceInfo_Factory;
import app.network.ApiManager;
import app.network.AppApiManager;
import app.network.AppApiManager_Factory;
import app.notifications.NotificationsRepository;
import app.notifications.NotificationsRepository_Factory;
import app.prefs.KeyValueStore;
import app.prefs.SessionRepository;
import app.prefs.SessionRepositoryImpl_Factory;
import app.prefs.UserSettings;
import app.prefs.UserSettingsImpl_Factory;
import app.sync.SyncManager;
import app.sync.SyncManager_Factory;
import app.time.Clock;
import com.melmenex.myhealth.MelmenexApp;
import com.melmenex.myhealth.MainActivity;
import com.melmenex.myhealth.models.common.BuildInfo;
import com.melmenex.myhealth.models.common.LocaleInfo;
import com.melmenex.myhealth.services.MessengerService;
import com.melmenex.myhealth.ui.actions.create.ActionCreatePresenter;
import com.melmenex.myhealth.ui.interviews.InterviewDialog;
import com.melmenex.myhealth.ui.interviews.InterviewDialog_MembersInjector;
import com.melmenex.myhealth.ui.interviews.InterviewPresenter;
import com.melmenex.myhealth.ui.journal.edit.JournalEditFragment;
import com.melmenex.myhealth.ui.journal.edit.JournalEditFragment_MembersInjector;
import com.melmenex.myhealth.ui.journal.edit.JournalEditPresenter;
import com.melmenex.myhealth.ui.landing.LandingActivity;
import com.melmenex.myhealth.ui.nutrition.favorites.NutritionFavoritesListView;
import com.melmenex.myhealth.ui.nutrition.history.NutritionHistoryListView;
import com.melmenex.myhealth.ui.nutrition.meals.list.MealListView;
import com.melmenex.myhealth.ui.onboarding.OnboardingActivity;
import com.melmenex.myhealth.ui.onboarding.OnboardingPresenter;
import com.melmenex.myhealth.ui.video.VideoActivity;
import com.melmenex.myhealth.ui.video.VideoActivity2;
import com.melmenex.myhealth.ui.video.VideoActivity2_MembersInjector;
import com.melmenex.myhealth.ui.video.VideoActivity_MembersInjector;
import com.melmenex.myhealth.ui.video.VideoPresenter;
import com.melmenex.myhealth.ui.video.VideoPresenter2;
import com.melmenex.myhealth.ui.video.incoming.IncomingCallDialog;
import com.melmenex.myhealth.ui.video.incoming.IncomingCallDialog_MembersInjector;
import com.melmenex.myhealth.ui.video.incoming.IncomingCallPresenter;
import com.melmenex.myhealth.ui.widgets.password.PasswordInputView;
import com.melmenex.myhealth.ui.widgets.search.SearchInputView;
import com.melmenex.myhealth.ui.widgets.text.TextInputView;
import com.melmenex.myhealth.util.AppLifecycleObserver;
import com.melmenex.myhealth.util.FileManager;
import com.melmenex.myhealth.util.DateTimeSource;
import com.melmenex.myhealth.util.Localizer;
import com.melmenex.myhealth.util.barcode.BarcodeScanActivity;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Object graph for the app. Shared services are held as DoubleCheck providers and built lazily on
 * first get(). Presenters are built fresh by the private xxxPresenter() methods on each injection,
 * so two screens of the same type never share one; ActionRemindersPresenter is the one exception.
 * Each public inject() only forwards to its private injectX helper.
 */
public final class AppComponentImpl implements AppComponent {

  private Provider<DateTimeSource> intentHelper;

  private Provider<NotificationsRepository> notificationsRepository;

  private Provider<SyncManager> syncManager;

  /**
   * Null until the last line of initialize() assigns it.
   */
  private AppModule appModule;

  private Provider<KeyValueStore> sharedPrefsStore;

  private Provider<KeyValueStore> keyValueStore;

  private SessionRepositoryImpl_Factory sessionRepositoryImplFactory;

  private Provider<SessionRepository> sessionRepository;

  private AppModule_ProvideContextFactory provideContextFactory;

  private Provider<BuildInfo> buildInfo;

  private Provider<LocaleInfo> localeInfo;

  private Provider<Localizer> localizer;

  private Provider<AppApiManager> appApiManager;

  private Provider<ApiManager> apiManager;

  private Provider<Clock> clock;

  private DeviceInfo_Factory deviceInfoFactory;

  private AppModule_ProvideDeviceInfoFactory provideDeviceInfoFactory;

  private Provider<CrashReporter> crashReporter;

  private Provider<AppAnalyticsTracker> appAnalyticsTracker;

  private Provider<AnalyticsTracker> analyticsTracker;

  private Provider<AppDataManager> appDataManager;

  private Provider<DataManager> dataManager;

  /**
   * The same dispatcher instance is passed as the last argument to every presenter built here and
   * to AppLifecycleObserver.
   */
  private Provider<CoroutineDispatcher> dispatcher;

  private Provider<BadgeManager> badgeManager;

  private Provider<ChartInfoManager> chartInfoManager;

  private UserSettingsImpl_Factory userSettingsImplFactory;

  private Provider<UserSettings> userSettings;

  private Provider<FileManager> fileManager;

  private Provider<ActionRemindersPresenter> actionRemindersPresenter;

  /**
   * A new presenter on every call. All arguments are scoped singletons, so only the presenter
   * itself is per screen.
   */
  private app.checkin.CheckInPresenter checkInPresenter() {
    return new app.checkin.CheckInPresenter(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.healthdata.HealthDataPresenter healthDataPresenter() {
    return new app.healthdata.HealthDataPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Sets the presenter on a dialog that already exists and returns the same object. Nothing is
   * created for the dialog itself.
   */
  private InterviewDialog injectInterviewDialog(InterviewDialog dialog) {
    InterviewDialog_MembersInjector.injectInjectedPresenter(dialog, interviewPresenter());
    return dialog;
  }

  private app.medications.MedicationsFragment injectMedicationsFragment(app.medications.MedicationsFragment fragment) {
    app.medications.MedicationsFragment_MembersInjector.injectInjectedPresenter(fragment, medicationsPresenter());
    return fragment;
  }

  private app.healthsummary.HealthSummaryPresenter healthSummaryPresenter() {
    return new app.healthsummary.HealthSummaryPresenter(chartInfoManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.settings.SettingsPresenter settingsPresenter() {
    return new app.settings.SettingsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.language.LanguageFragment injectLanguageFragment(app.language.LanguageFragment fragment) {
    app.language.LanguageFragment_MembersInjector.injectInjectedPresenter(fragment, languagePresenter());
    return fragment;
  }

  private VideoActivity injectVideoActivity(VideoActivity activity) {
    VideoActivity_MembersInjector.injectInjectedPresenter(activity, videoPresenter());
    return activity;
  }

  private app.feedback.FeedbackPresenter feedbackPresenter() {
    return new app.feedback.FeedbackPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.todo.TodoPresenter todoPresenter() {
    return new app.todo.TodoPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Sets two members: the shared FileManager, and a new JournalEditPresenter that holds the same
   * FileManager instance.
   */
  private JournalEditFragment injectJournalEditFragment(JournalEditFragment fragment) {
    JournalEditFragment_MembersInjector.injectFileManager(fragment, fileManager.get());
    JournalEditFragment_MembersInjector.injectInjectedPresenter(fragment, journalEditPresenter());
    return fragment;
  }

  private VideoActivity2 injectVideoActivity2(VideoActivity2 activity) {
    VideoActivity2_MembersInjector.injectInjectedPresenter(activity, videoPresenter2());
    return activity;
  }

  private app.verify.VerifyEmailPresenter verifyEmailPresenter() {
    return new app.verify.VerifyEmailPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private todo.TodoDetailsPresenter todoDetailsPresenter() {
    return new todo.TodoDetailsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private journal.JournalFragment injectJournalFragment(journal.JournalFragment fragment) {
    app.journal.JournalFragment_MembersInjector.injectInjectedPresenter(fragment, journalPresenter());
    return fragment;
  }

  private app.walks.TrackWalksLayout injectTrackWalksLayout(app.walks.TrackWalksLayout layout) {
    app.walks.TrackWalksLayout_MembersInjector.injectInjectedPresenter(layout, trackWalksPresenter());
    return layout;
  }

  private app.errors.GenericErrorPresenter genericErrorPresenter() {
    return new app.errors.GenericErrorPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.actionhistory.ActionHistoryPresenter actionHistoryPresenter() {
    return new app.actionhistory.ActionHistoryPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private LandingActivity injectLandingActivity(LandingActivity activity) {
    app.landing.LandingActivity_MembersInjector.injectInjectedPresenter(activity, landingPresenter());
    return activity;
  }

  private app.dorreza.DorreZaPresenter dorreZaPresenter() {
    return new app.dorreza.DorreZaPresenter(dataManager.get(), intentHelper.get(), chartInfoManager.get(), clock.get(), localizer.get(), dispatcher.get());
  }

  private testresults.TestResultsPresenter testResultsPresenter() {
    return new testresults.TestResultsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.landing.WelcomeFragment injectWelcomeFragment(app.landing.WelcomeFragment fragment) {
    app.landing.WelcomeFragment_MembersInjector.injectInjectedPresenter(fragment, welcomePresenter());
    return fragment;
  }

  private app.help.HelpPresenter helpPresenter() {
    return new app.help.HelpPresenter(dataManager.get(), userSettings.get(), localizer.get(), dispatcher.get());
  }

  private app.textinput.TextInputPresenter textInputPresenter() {
    return new app.textinput.TextInputPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.medicationdetail.MedicationDetailFragment injectMedicationDetailFragment(app.medicationdetail.MedicationDetailFragment fragment) {
    app.medicationdetail.MedicationDetailFragment_MembersInjector.injectInjectedPresenter(fragment, medicationDetailPresenter());
    return fragment;
  }

  private app.sharing.SharingPresenter sharingPresenter() {
    return new app.sharing.SharingPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.vitals.VitalsPresenter vitalsPresenter() {
    return new app.vitals.VitalsPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.password.ChangePasswordFragment injectChangePasswordFragment(app.password.ChangePasswordFragment fragment) {
    app.password.ChangePasswordFragment_MembersInjector.injectInjectedPresenter(fragment, changePasswordPresenter());
    return fragment;
  }

  /**
   * HomePresenter shares the scoped NotificationsRepository with NotificationsPresenter.
   */
  private home.HomePresenter homePresenter() {
    return new home.HomePresenter(userSettings.get(), localeInfo.get(), notificationsRepository.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.trends.TrendsPresenter trendsPresenter() {
    return new app.trends.TrendsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private login.LoginFragment injectLoginFragment(login.LoginFragment fragment) {
    app.login.LoginFragment_MembersInjector.injectInjectedPresenter(fragment, loginPresenter());
    return fragment;
  }

  private IncomingCallPresenter incomingCallPresenter() {
    return new IncomingCallPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.medications.MedicationsPresenter medicationsPresenter() {
    return new app.medications.MedicationsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.meditation.MeditationFragment injectMeditationFragment(app.meditation.MeditationFragment fragment) {
    app.meditation.MeditationFragment_MembersInjector.injectInjectedPresenter(fragment, meditationPresenter());
    return fragment;
  }

  private InterviewPresenter interviewPresenter() {
    return new InterviewPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private VideoPresenter videoPresenter() {
    return new VideoPresenter(dataManager.get(), buildInfo.get(), localizer.get(), dispatcher.get());
  }

  private MainActivity injectMainActivity(MainActivity activity) {
    app.main.MainActivity_MembersInjector.injectInjectedPresenter(activity, mainPresenter());
    return activity;
  }

  private app.language.LanguagePresenter languagePresenter() {
    return new app.language.LanguagePresenter(dataManager.get(), buildInfo.get(), localeInfo.get(), localizer.get(), dispatcher.get());
  }

  private VideoPresenter2 videoPresenter2() {
    return new VideoPresenter2(dataManager.get(), buildInfo.get(), clock.get(), localizer.get(), dispatcher.get());
  }

  private app.tasks.TasksFragment injectTasksFragment(app.tasks.TasksFragment fragment) {
    app.tasks.TasksFragment_MembersInjector.injectInjectedPresenter(fragment, tasksPresenter());
    return fragment;
  }

  private JournalEditPresenter journalEditPresenter() {
    return new JournalEditPresenter(fileManager.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.walks.TrackWalksPresenter trackWalksPresenter() {
    return new app.walks.TrackWalksPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.healthtrends.HealthTrendsFragment injectHealthTrendsFragment(app.healthtrends.HealthTrendsFragment fragment) {
    app.healthtrends.HealthTrendsFragment_MembersInjector.injectInjectedPresenter(fragment, healthTrendsPresenter());
    return fragment;
  }

  private journal.JournalPresenter journalPresenter() {
    return new journal.JournalPresenter(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  // Singleton bindings are wrapped in DoubleCheck so each is created only once.
  private void initialize(Builder builder) {
    // Each provider is assigned before any factory that takes it, because the factory receives the
    // field's value at that moment. Moving a line below its first use would hand that factory null
    // instead of a provider.
    sharedPrefsStore = DoubleCheck.provider(AppModule_ProvideSharedPrefsStoreFactory.create(builder.appModule));
    // One keyValueStore instance feeds both SessionRepositoryImpl and UserSettingsImpl.
    keyValueStore = DoubleCheck.provider(AppModule_ProvideKeyValueStoreFactory.create(builder.appModule));
    // This factory is not wrapped in DoubleCheck, so each get() on it would build a new
    // SessionRepositoryImpl. It is passed only to the scoped sessionRepository below, so one
    // instance is built per component.
    sessionRepositoryImplFactory = SessionRepositoryImpl_Factory.create(sharedPrefsStore, keyValueStore);
    sessionRepository = DoubleCheck.provider(AppModule_ProvideSessionRepositoryFactory.create(builder.appModule, sessionRepositoryImplFactory));
    // Unscoped: every get() asks the module for its context again. AppApiManager and
    // DeviceInfo_Factory both read the context through this factory.
    provideContextFactory = AppModule_ProvideContextFactory.create(builder.appModule);
    buildInfo = DoubleCheck.provider(AppModule_ProvideBuildInfoFactory.create(builder.appModule));
    localeInfo = DoubleCheck.provider(AppModule_ProvideLocaleInfoFactory.create(builder.appModule));
    localizer = DoubleCheck.provider(AppModule_ProvideLocalizerFactory.create(builder.appModule));
    // AppApiManager takes the session, context, build, locale and localizer providers, so all five
    // must be assigned above this point.
    appApiManager = DoubleCheck.provider(AppApiManager_Factory.create(sessionRepository, provideContextFactory, buildInfo, localeInfo, localizer));
    // apiManager and appApiManager are both scoped. The module therefore receives one
    // AppApiManager, and every ApiManager user shares that instance.
    apiManager = DoubleCheck.provider(AppModule_ProvideApiManagerFactory.create(builder.appModule, appApiManager));
    clock = DoubleCheck.provider(AppModule_ProvideClockFactory.create(builder.appModule));
    deviceInfoFactory = DeviceInfo_Factory.create(provideContextFactory);
    // Unscoped DeviceInfo path. Its only consumer is the scoped analytics tracker, so a single
    // DeviceInfo is built here. deviceInfo() further down builds separate instances.
    provideDeviceInfoFactory = AppModule_ProvideDeviceInfoFactory.create(builder.appModule, deviceInfoFactory);
    crashReporter = DoubleCheck.provider(AppModule_ProvideCrashReporterFactory.create(builder.appModule));
    // The tracker takes the session, build, locale, localizer, clock, device info and crash
    // reporter providers, so all of them must be assigned first.
    appAnalyticsTracker = DoubleCheck.provider(AppAnalyticsTracker_Factory.create(sessionRepository, buildInfo, localeInfo, localizer, clock, provideDeviceInfoFactory, crashReporter));
    analyticsTracker = DoubleCheck.provider(AppModule_ProvideAnalyticsTrackerFactory.create(builder.appModule, appAnalyticsTracker));
    // The first get() on dataManager builds apiManager, sessionRepository, buildInfo and
    // analyticsTracker in turn. Whichever caller is first pays for that whole chain.
    appDataManager = DoubleCheck.provider(AppDataManager_Factory.create(apiManager, sessionRepository, buildInfo, analyticsTracker));
    dataManager = DoubleCheck.provider(AppModule_ProvideDataManagerFactory.create(builder.appModule, appDataManager));
    // dispatcher must be assigned before badgeManager, chartInfoManager and every later factory
    // that takes it.
    dispatcher = DoubleCheck.provider(AppModule_ProvideDispatcherFactory.create(builder.appModule));
    // One BadgeManager, shared by MainPresenter, TasksPresenter and NavigationPresenter.
    badgeManager = DoubleCheck.provider(BadgeManager_Factory.create(dataManager, dispatcher));
    // One ChartInfoManager, shared by every presenter that takes it, including
    // ActionCreatePresenter, GoalsPresenter and HealthGoalsPresenter.
    chartInfoManager = DoubleCheck.provider(ChartInfoManager_Factory.create(dataManager, dispatcher));
    // Uses the same keyValueStore instance as sessionRepositoryImplFactory above.
    userSettingsImplFactory = UserSettingsImpl_Factory.create(keyValueStore);
    userSettings = DoubleCheck.provider(AppModule_ProvideUserSettingsFactory.create(builder.appModule, userSettingsImplFactory));
    // One FileManager. Fragments that receive it directly get the same instance their presenter
    // holds.
    fileManager = DoubleCheck.provider(AppModule_ProvideFileManagerFactory.create(builder.appModule));
    // Scoped, unlike every other presenter here. Every ActionRemindersFragment injection receives
    // the same ActionRemindersPresenter for the life of this component.
    actionRemindersPresenter = DoubleCheck.provider(ActionRemindersPresenter_Factory.create(localeInfo, clock, dataManager, localizer, dispatcher));
    // Nothing above depends on these last three, so they can come last. notificationsRepository
    // still needs dataManager, localeInfo, localizer, clock and dispatcher from above.
    intentHelper = DoubleCheck.provider(AppModule_ProvideIntentHelperFactory.create(builder.appModule));
    notificationsRepository = DoubleCheck.provider(NotificationsRepository_Factory.create(dataManager, localeInfo, localizer, clock, dispatcher));
    syncManager = DoubleCheck.provider(SyncManager_Factory.create(localizer, dataManager, dispatcher));
    // This field is read only by deviceInfo(), which calls the module directly. It is set last, so
    // deviceInfo() must not run while initialize() is still in progress.
    appModule = builder.appModule;
  }

  private app.mealdetails.MealDetailsFragment injectMealDetailsFragment(app.mealdetails.MealDetailsFragment fragment) {
    app.mealdetails.MealDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, mealDetailsPresenter());
    return fragment;
  }

  private app.landing.LandingPresenter landingPresenter() {
    return new app.landing.LandingPresenter(buildInfo.get(), localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * The fragment and its ActionDetailPresenter end up holding the same FileManager.
   */
  private app.actions.detail.ActionDetailFragment injectActionDetailFragment(app.actions.detail.ActionDetailFragment fragment) {
    app.actiondetail.ActionDetailFragment_MembersInjector.injectInjectedPresenter(fragment, actionDetailPresenter());
    app.actiondetail.ActionDetailFragment_MembersInjector.injectFileManager(fragment, fileManager.get());
    return fragment;
  }

  private meal.edit.MealEditFragment injectMealEditFragment(meal.edit.MealEditFragment fragment) {
    app.mealedit.MealEditFragment_MembersInjector.injectInjectedPresenter(fragment, mealEditPresenter());
    return fragment;
  }

  private app.landing.WelcomePresenter welcomePresenter() {
    return new app.landing.WelcomePresenter(dataManager.get(), buildInfo.get(), localizer.get(), dispatcher.get());
  }

  private actions.ActionsFragment injectActionsFragment(actions.ActionsFragment fragment) {
    app.actions.ActionsFragment_MembersInjector.injectInjectedPresenter(fragment, actionsPresenter());
    return fragment;
  }

  private MealListView injectMealListView(MealListView view) {
    app.meallist.MealListView_MembersInjector.injectInjectedPresenter(view, mealListPresenter());
    return view;
  }

  private app.medicationdetail.MedicationDetailPresenter medicationDetailPresenter() {
    return new app.medicationdetail.MedicationDetailPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private actionchart.ActionChartFragment injectActionChartFragment(actionchart.ActionChartFragment fragment) {
    app.actionchart.ActionChartFragment_MembersInjector.injectInjectedPresenter(fragment, actionChartPresenter());
    return fragment;
  }

  private app.nutritiongoals.NutritionGoalsFragment injectNutritionGoalsFragment(app.nutritiongoals.NutritionGoalsFragment fragment) {
    app.nutritiongoals.NutritionGoalsFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionGoalsPresenter());
    return fragment;
  }

  private app.password.ChangePasswordPresenter changePasswordPresenter() {
    return new app.password.ChangePasswordPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.actioncompletion.ActionCompletionDialog injectActionCompletionDialog(app.actioncompletion.ActionCompletionDialog dialog) {
    app.actioncompletion.ActionCompletionDialog_MembersInjector.injectInjectedPresenter(dialog, actionCompletionPresenter());
    return dialog;
  }

  private app.nutritionitem.NutritionItemFragment injectNutritionItemFragment(app.nutritionitem.NutritionItemFragment fragment) {
    app.nutritionitem.NutritionItemFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionItemPresenter());
    return fragment;
  }

  private app.login.LoginPresenter loginPresenter() {
    return new app.login.LoginPresenter(dataManager.get(), localeInfo.get(), localizer.get(), dispatcher.get());
  }

  private actioncreate.fragment.ActionCreateFragment injectActionCreateFragment(actioncreate.fragment.ActionCreateFragment fragment) {
    app.actioncreate.ActionCreateFragment_MembersInjector.injectInjectedPresenter(fragment, actionCreatePresenter());
    return fragment;
  }

  private app.messagedetail.MessageDetailFragment injectMessageDetailFragment(app.messagedetail.MessageDetailFragment fragment) {
    app.messagedetail.MessageDetailFragment_MembersInjector.injectInjectedPresenter(fragment, messageDetailPresenter());
    return fragment;
  }

  private app.meditation.MeditationPresenter meditationPresenter() {
    return new app.meditation.MeditationPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.actiongoal.ActionGoalFragment injectActionGoalFragment(app.actiongoal.ActionGoalFragment fragment) {
    app.actiongoal.ActionGoalFragment_MembersInjector.injectInjectedPresenter(fragment, actionGoalPresenter());
    return fragment;
  }

  /**
   * The fragment and its AttachmentsPresenter end up holding the same FileManager.
   */
  private app.messageattachments.AttachmentsFragment injectAttachmentsFragment(app.messageattachments.AttachmentsFragment fragment) {
    app.messageattachments.AttachmentsFragment_MembersInjector.injectFileManager(fragment, fileManager.get());
    app.messageattachments.AttachmentsFragment_MembersInjector.injectInjectedPresenter(fragment, attachmentsPresenter());
    return fragment;
  }

  /**
   * The BadgeManager here is the one shared with MainPresenter and NavigationPresenter.
   */
  private app.tasks.TasksPresenter tasksPresenter() {
    return new app.tasks.TasksPresenter(badgeManager.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private ui.actions.edit.ActionEditFragment injectActionEditFragment(ui.actions.edit.ActionEditFragment fragment) {
    app.actionedit.ActionEditFragment_MembersInjector.injectInjectedPresenter(fragment, actionEditPresenter());
    return fragment;
  }

  private app.messagethreads.ThreadsFragment injectThreadsFragment(app.messagethreads.ThreadsFragment fragment) {
    app.messagethreads.ThreadsFragment_MembersInjector.injectInjectedPresenter(fragment, threadsPresenter());
    return fragment;
  }

  private app.main.MainPresenter mainPresenter() {
    return new app.main.MainPresenter(badgeManager.get(), chartInfoManager.get(), userSettings.get(), localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private actionvalue.ActionValueDialog injectActionValueDialog(actionvalue.ActionValueDialog dialog) {
    app.actionvalue.ActionValueDialog_MembersInjector.injectInjectedPresenter(dialog, actionValueController());
    return dialog;
  }

  private app.messageoptions.MessageOptionsDialog injectMessageOptionsDialog(app.messageoptions.MessageOptionsDialog dialog) {
    app.messageoptions.MessageOptionsDialog_MembersInjector.injectInjectedPresenter(dialog, messageOptionsPresenter());
    return dialog;
  }

  private app.healthtrends.HealthTrendsPresenter healthTrendsPresenter() {
    return new app.healthtrends.HealthTrendsPresenter(dataManager.get(), localizer.get(), chartInfoManager.get(), dispatcher.get());
  }

  private app.actionreminders.ActionRemindersFragment injectActionRemindersFragment(app.actionreminders.ActionRemindersFragment fragment) {
    // get() on the scoped provider returns the presenter already built on earlier injections, not
    // a new one.
    app.actionreminders.ActionRemindersFragment_MembersInjector.injectInjectedPresenter(fragment, actionRemindersPresenter.get());
    return fragment;
  }

  private app.messagecompose.ComposeMessageFragment injectComposeMessageFragment(app.messagecompose.ComposeMessageFragment fragment) {
    app.messagecompose.ComposeMessageFragment_MembersInjector.injectInjectedPresenter(fragment, composeMessagePresenter());
    return fragment;
  }

  /**
   * Usage is builder().module(...).build().
   */
  public static Builder builder() {
    return new Builder();
  }

  private app.mealdetails.MealDetailsPresenter mealDetailsPresenter() {
    return new app.mealdetails.MealDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.actionlog.ActionLogFragment injectActionLogFragment(app.actionlog.ActionLogFragment fragment) {
    app.actionlog.ActionLogFragment_MembersInjector.injectInjectedPresenter(fragment, actionLogPresenter());
    return fragment;
  }

  /**
   * The fragment and its MessagesPresenter end up holding the same FileManager.
   */
  private app.messages.MessagesFragment injectMessagesFragment(app.messages.MessagesFragment fragment) {
    app.messages.MessagesFragment_MembersInjector.injectFileManager(fragment, fileManager.get());
    app.messages.MessagesFragment_MembersInjector.injectInjectedPresenter(fragment, messagesPresenter());
    return fragment;
  }

  private app.actions.detail.ActionDetailPresenter actionDetailPresenter() {
    return new app.actions.detail.ActionDetailPresenter(fileManager.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private meal.edit.MealEditPresenter mealEditPresenter() {
    return new meal.edit.MealEditPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private appointments.AppointmentsFragment injectAppointmentsFragment(appointments.AppointmentsFragment fragment) {
    app.appointments.AppointmentsFragment_MembersInjector.injectInjectedPresenter(fragment, appointmentsPresenter());
    return fragment;
  }

  /**
   * The service gets DataManager directly, with no presenter. It is the same instance that
   * getDataManager() returns.
   */
  private MessengerService injectMessengerService(MessengerService service) {
    app.messaging.MessengerService_MembersInjector.injectDataManager(service, dataManager.get());
    return service;
  }

  private actions.ActionsPresenter actionsPresenter() {
    return new actions.ActionsPresenter(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.meal.MealListPresenter mealListPresenter() {
    return new app.meal.MealListPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.goalentry.GoalEntryDialog injectGoalEntryDialog(app.goalentry.GoalEntryDialog dialog) {
    app.goalentry.GoalEntryDialog_MembersInjector.injectInjectedPresenter(dialog, goalEntryPresenter());
    return dialog;
  }

  private app.navigation.NavigationFragment injectNavigationFragment(app.navigation.NavigationFragment fragment) {
    app.navigation.NavigationFragment_MembersInjector.injectInjectedPresenter(fragment, navigationPresenter());
    return fragment;
  }

  private actionchart.ActionChartPresenter actionChartPresenter() {
    return new actionchart.ActionChartPresenter(clock.get(), fileManager.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutritiongoals.NutritionGoalsPresenter nutritionGoalsPresenter() {
    return new app.nutritiongoals.NutritionGoalsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.appointmentrequest.AppointmentRequestFragment injectAppointmentRequestFragment(app.appointmentrequest.AppointmentRequestFragment fragment) {
    app.appointmentrequest.AppointmentRequestFragment_MembersInjector.injectInjectedPresenter(fragment, appointmentRequestPresenter());
    return fragment;
  }

  private app.notificationsettings.NotificationSettingsFragment injectNotificationSettingsFragment(app.notificationsettings.NotificationSettingsFragment fragment) {
    app.notificationsettings.NotificationSettingsFragment_MembersInjector.injectInjectedPresenter(fragment, notificationSettingsPresenter());
    return fragment;
  }

  private app.actioncompletion.ActionCompletionPresenter actionCompletionPresenter() {
    return new app.actioncompletion.ActionCompletionPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutritionitem.NutritionItemPresenter nutritionItemPresenter() {
    return new app.nutritionitem.NutritionItemPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.appointmentdetail.AppointmentDetailFragment injectAppointmentDetailFragment(app.appointmentdetail.AppointmentDetailFragment fragment) {
    app.appointmentdetail.AppointmentDetailFragment_MembersInjector.injectInjectedPresenter(fragment, appointmentDetailPresenter());
    return fragment;
  }

  private app.notifications.NotificationsFragment injectNotificationsFragment(app.notifications.NotificationsFragment fragment) {
    app.notifications.NotificationsFragment_MembersInjector.injectInjectedPresenter(fragment, notificationsPresenter());
    return fragment;
  }

  private ActionCreatePresenter actionCreatePresenter() {
    return new ActionCreatePresenter(chartInfoManager.get(), localeInfo.get(), clock.get(), localizer.get(), dataManager.get(), dispatcher.get());
  }

  private app.messagedetail.MessageDetailPresenter messageDetailPresenter() {
    return new app.messagedetail.MessageDetailPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private BarcodeScanActivity injectBarcodeScanActivity(BarcodeScanActivity activity) {
    app.barcode.BarcodeScanActivity_MembersInjector.injectInjectedPresenter(activity, barcodeScanPresenter());
    return activity;
  }

  private nutrition.custom.NutritionAddCustomFragment injectNutritionAddCustomFragment(nutrition.custom.NutritionAddCustomFragment fragment) {
    app.nutritionaddcustom.NutritionAddCustomFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionAddCustomPresenter());
    return fragment;
  }

  private app.actiongoal.ActionGoalPresenter actionGoalPresenter() {
    return new app.actiongoal.ActionGoalPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.messageattachments.AttachmentsPresenter attachmentsPresenter() {
    return new app.messageattachments.AttachmentsPresenter(fileManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.careplan.CarePlanFragment injectCarePlanFragment(app.careplan.CarePlanFragment fragment) {
    app.careplan.CarePlanFragment_MembersInjector.injectInjectedPresenter(fragment, carePlanPresenter());
    return fragment;
  }

  private app.nutrition.details.NutritionDetailsFragment injectNutritionDetailsFragment(app.nutrition.details.NutritionDetailsFragment fragment) {
    app.nutritiondetails.NutritionDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionDetailsPresenter());
    return fragment;
  }

  private ui.actions.edit.ActionEditPresenter actionEditPresenter() {
    return new ui.actions.edit.ActionEditPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.messagethreads.ThreadsPresenter threadsPresenter() {
    return new app.messagethreads.ThreadsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.calendar.CalendarFragment injectCalendarFragment(app.calendar.CalendarFragment fragment) {
    app.calendar.CalendarFragment_MembersInjector.injectInjectedPresenter(fragment, calendarPresenter());
    return fragment;
  }

  private NutritionFavoritesListView injectNutritionFavoritesListView(NutritionFavoritesListView view) {
    app.nutritionfavorites.NutritionFavoritesListView_MembersInjector.injectInjectedPresenter(view, nutritionFavoritesPresenter());
    return view;
  }

  private actionvalue.ActionValueController actionValueController() {
    return new actionvalue.ActionValueController(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.messageoptions.MessageOptionsPresenter messageOptionsPresenter() {
    return new app.messageoptions.MessageOptionsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Each call builds a new AppLifecycleObserver. Injecting the app a second time sets a different
   * observer instance.
   */
  private MelmenexApp injectMelmenexApp(MelmenexApp app) {
    app.main.MelmenexApp_MembersInjector.injectAppLifecycleObserver(app, appLifecycleObserver());
    return app;
  }

  private app.nutritionservings.ServingsDialog injectServingsDialog(app.nutritionservings.ServingsDialog dialog) {
    app.nutritionservings.ServingsDialog_MembersInjector.injectInjectedPresenter(dialog, servingsPresenter());
    return dialog;
  }

  private app.actionlog.ActionLogPresenter actionLogPresenter() {
    return new app.actionlog.ActionLogPresenter(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.messagecompose.ComposeMessagePresenter composeMessagePresenter() {
    return new app.messagecompose.ComposeMessagePresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private challenges.details.ChallengeDetailsFragment injectChallengeDetailsFragment(challenges.details.ChallengeDetailsFragment fragment) {
    app.challengedetails.ChallengeDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, challengeDetailsPresenter());
    return fragment;
  }

  private NutritionHistoryListView injectNutritionHistoryListView(NutritionHistoryListView view) {
    app.nutritionhistory.NutritionHistoryListView_MembersInjector.injectInjectedPresenter(view, nutritionHistoryListPresenter());
    return view;
  }

  private app.goalentry.GoalEntryPresenter goalEntryPresenter() {
    return new app.goalentry.GoalEntryPresenter(chartInfoManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.messages.MessagesPresenter messagesPresenter() {
    return new app.messages.MessagesPresenter(buildInfo.get(), clock.get(), localeInfo.get(), dataManager.get(), fileManager.get(), localizer.get(), dispatcher.get());
  }

  private app.challenges.ChallengesFragment injectChallengesFragment(app.challenges.ChallengesFragment fragment) {
    app.challenges.ChallengesFragment_MembersInjector.injectInjectedPresenter(fragment, challengesPresenter());
    return fragment;
  }

  private app.devices.view.NutritionLogFragment injectNutritionLogFragment(app.devices.view.NutritionLogFragment fragment) {
    app.nutrition.NutritionLogFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionLogPresenter());
    return fragment;
  }

  private appointments.AppointmentsPresenter appointmentsPresenter() {
    return new appointments.AppointmentsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.navigation.NavigationPresenter navigationPresenter() {
    return new app.navigation.NavigationPresenter(badgeManager.get(), buildInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.terms.TermsFragment injectTermsFragment(app.terms.TermsFragment fragment) {
    app.terms.TermsFragment_MembersInjector.injectInjectedPresenter(fragment, termsPresenter());
    return fragment;
  }

  private app.nutrition.search.NutritionSearchFragment injectNutritionSearchFragment(app.nutrition.search.NutritionSearchFragment fragment) {
    app.nutritionsearch.NutritionSearchFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionSearchPresenter());
    return fragment;
  }

  /**
   * Not scoped: a new observer on every call, built from the shared DataManager and dispatcher.
   */
  private AppLifecycleObserver appLifecycleObserver() {
    return new AppLifecycleObserver(dataManager.get(), dispatcher.get());
  }

  private app.notificationsettings.NotificationSettingsPresenter notificationSettingsPresenter() {
    return new app.notificationsettings.NotificationSettingsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.goals.GoalsFragment injectGoalsFragment(app.goals.GoalsFragment fragment) {
    app.goals.GoalsFragment_MembersInjector.injectInjectedPresenter(fragment, goalsPresenter());
    return fragment;
  }

  private app.macros.NutritionSummaryFragment injectNutritionSummaryFragment(app.macros.NutritionSummaryFragment fragment) {
    app.nutritionsummary.NutritionSummaryFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionSummaryPresenter());
    return fragment;
  }

  /**
   * Builds a new DeviceInfo on every call, straight from the module's context, and bypasses the
   * deviceInfoFactory chain. It relies on appModule, which is set only at the end of initialize().
   */
  private DeviceInfo deviceInfo() {
    return new DeviceInfo(AppModule_ProvideContextFactory.provideContext(appModule));
  }

  /**
   * Same NotificationsRepository instance that HomePresenter receives.
   */
  private app.notifications.NotificationsPresenter notificationsPresenter() {
    return new app.notifications.NotificationsPresenter(localeInfo.get(), notificationsRepository.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.healthgoals.HealthGoalsFragment injectHealthGoalsFragment(app.healthgoals.HealthGoalsFragment fragment) {
    app.healthgoals.HealthGoalsFragment_MembersInjector.injectInjectedPresenter(fragment, healthGoalsPresenter());
    return fragment;
  }

  private app.dashboard.DashboardFragment injectDashboardFragment(app.dashboard.DashboardFragment fragment) {
    app.dashboard.DashboardFragment_MembersInjector.injectInjectedPresenter(fragment, dashboardPresenter());
    return fragment;
  }

  private app.appointmentrequest.AppointmentRequestPresenter appointmentRequestPresenter() {
    return new app.appointmentrequest.AppointmentRequestPresenter(clock.get(), localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private nutrition.custom.NutritionAddCustomPresenter nutritionAddCustomPresenter() {
    return new nutrition.custom.NutritionAddCustomPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * The view's clock and the clock inside its new GraphPresenter are the same scoped Clock.
   */
  private app.graph.GraphView injectGraphView(app.graph.GraphView view) {
    app.graph.GraphView_MembersInjector.injectInjectedPresenter(view, graphPresenter());
    app.graph.GraphView_MembersInjector.injectClock(view, clock.get());
    return view;
  }

  private OnboardingActivity injectOnboardingActivity(OnboardingActivity activity) {
    app.onboarding.OnboardingActivity_MembersInjector.injectInjectedPresenter(activity, onboardingPresenter());
    return activity;
  }

  private app.appointmentdetail.AppointmentDetailPresenter appointmentDetailPresenter() {
    return new app.appointmentdetail.AppointmentDetailPresenter(clock.get(), localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutrition.details.NutritionDetailsPresenter nutritionDetailsPresenter() {
    return new app.nutrition.details.NutritionDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.programs.ProgramsFragment injectProgramsFragment(app.programs.ProgramsFragment fragment) {
    app.programs.ProgramsFragment_MembersInjector.injectInjectedPresenter(fragment, programsPresenter());
    return fragment;
  }

  private PasswordInputView injectPasswordInputView(PasswordInputView view) {
    app.passwordinput.PasswordInputView_MembersInjector.injectInjectedPresenter(view, passwordInputPresenter());
    return view;
  }

  private app.barcode.BarcodeScanPresenter barcodeScanPresenter() {
    return new app.barcode.BarcodeScanPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutritionfavorites.NutritionFavoritesPresenter nutritionFavoritesPresenter() {
    return new app.nutritionfavorites.NutritionFavoritesPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.connectapps.ConnectAppsFragment injectConnectAppsFragment(app.connectapps.ConnectAppsFragment fragment) {
    app.connectapps.ConnectAppsFragment_MembersInjector.injectInjectedPresenter(fragment, connectAppsPresenter());
    return fragment;
  }

  private preferences.PreferencesFragment injectPreferencesFragment(preferences.PreferencesFragment fragment) {
    app.preferences.PreferencesFragment_MembersInjector.injectInjectedPresenter(fragment, preferencesPresenter());
    return fragment;
  }

  private app.careplan.CarePlanPresenter carePlanPresenter() {
    return new app.careplan.CarePlanPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutritionservings.ServingsPresenter servingsPresenter() {
    return new app.nutritionservings.ServingsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.chat.ChatFragment injectChatFragment(app.chat.ChatFragment fragment) {
    app.chat.ChatFragment_MembersInjector.injectInjectedPresenter(fragment, chatPresenter());
    return fragment;
  }

  private passwordreset.ResetPasswordFragment injectResetPasswordFragment(passwordreset.ResetPasswordFragment fragment) {
    app.resetpassword.ResetPasswordFragment_MembersInjector.injectInjectedPresenter(fragment, resetPasswordPresenter());
    return fragment;
  }

  private app.calendar.CalendarPresenter calendarPresenter() {
    return new app.calendar.CalendarPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutrition.history.NutritionHistoryListPresenter nutritionHistoryListPresenter() {
    return new app.nutrition.history.NutritionHistoryListPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.more.MoreFragment injectMoreFragment(app.more.MoreFragment fragment) {
    app.more.MoreFragment_MembersInjector.injectInjectedPresenter(fragment, morePresenter());
    return fragment;
  }

  private SearchInputView injectSearchInputView(SearchInputView view) {
    app.searchinput.SearchInputView_MembersInjector.injectInjectedPresenter(view, searchInputPresenter());
    return view;
  }

  private challenges.details.ChallengeDetailsPresenter challengeDetailsPresenter() {
    return new challenges.details.ChallengeDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.devices.view.NutritionLogPresenter nutritionLogPresenter() {
    return new app.devices.view.NutritionLogPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.checkin.CheckInFragment injectCheckInFragment(app.checkin.CheckInFragment fragment) {
    app.checkin.CheckInFragment_MembersInjector.injectInjectedPresenter(fragment, checkInPresenter());
    return fragment;
  }

  /**
   * The fragment and its ProfilePresenter end up holding the same FileManager.
   */
  private app.profile.ProfileFragment injectProfileFragment(app.profile.ProfileFragment fragment) {
    app.profile.ProfileFragment_MembersInjector.injectFileManager(fragment, fileManager.get());
    app.profile.ProfileFragment_MembersInjector.injectInjectedPresenter(fragment, profilePresenter());
    return fragment;
  }

  private app.challenges.ChallengesPresenter challengesPresenter() {
    return new app.challenges.ChallengesPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutrition.search.NutritionSearchPresenter nutritionSearchPresenter() {
    return new app.nutrition.search.NutritionSearchPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.healthsummary.HealthSummaryFragment injectHealthSummaryFragment(app.healthsummary.HealthSummaryFragment fragment) {
    app.healthsummary.HealthSummaryFragment_MembersInjector.injectInjectedPresenter(fragment, healthSummaryPresenter());
    return fragment;
  }

  private app.healthdata.HealthDataDialog injectHealthDataDialog(app.healthdata.HealthDataDialog dialog) {
    app.healthdata.HealthDataDialog_MembersInjector.injectInjectedPresenter(dialog, healthDataPresenter());
    return dialog;
  }

  private app.terms.TermsPresenter termsPresenter() {
    return new app.terms.TermsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.macros.NutritionSummaryPresenter nutritionSummaryPresenter() {
    return new app.macros.NutritionSummaryPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.feedback.FeedbackDialog injectFeedbackDialog(app.feedback.FeedbackDialog dialog) {
    app.feedback.FeedbackDialog_MembersInjector.injectInjectedPresenter(dialog, feedbackPresenter());
    return dialog;
  }

  private app.settings.SettingsFragment injectSettingsFragment(app.settings.SettingsFragment fragment) {
    app.settings.SettingsFragment_MembersInjector.injectInjectedPresenter(fragment, settingsPresenter());
    return fragment;
  }

  private app.goals.GoalsPresenter goalsPresenter() {
    return new app.goals.GoalsPresenter(chartInfoManager.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.dashboard.DashboardPresenter dashboardPresenter() {
    return new app.dashboard.DashboardPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.verify.VerifyEmailView injectVerifyEmailView(app.verify.VerifyEmailView view) {
    app.verify.VerifyEmailView_MembersInjector.injectInjectedPresenter(view, verifyEmailPresenter());
    return view;
  }

  private app.todo.TodoFragment injectTodoFragment(app.todo.TodoFragment fragment) {
    app.todo.TodoFragment_MembersInjector.injectInjectedPresenter(fragment, todoPresenter());
    return fragment;
  }

  private app.healthgoals.HealthGoalsPresenter healthGoalsPresenter() {
    return new app.healthgoals.HealthGoalsPresenter(chartInfoManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private OnboardingPresenter onboardingPresenter() {
    return new OnboardingPresenter(dataManager.get(), buildInfo.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Each injection gives the dialog a fresh DeviceInfo from deviceInfo(), not the one held by the
   * analytics tracker.
   */
  private app.error.GenericErrorDialog injectGenericErrorDialog(app.error.GenericErrorDialog dialog) {
    app.errors.GenericErrorDialog_MembersInjector.injectInjectedPresenter(dialog, genericErrorPresenter());
    app.errors.GenericErrorDialog_MembersInjector.injectDeviceInfo(dialog, deviceInfo());
    return dialog;
  }

  private todo.TodoDetailsFragment injectTodoDetailsFragment(todo.TodoDetailsFragment fragment) {
    app.tododetails.TodoDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, todoDetailsPresenter());
    return fragment;
  }

  private app.graph.GraphPresenter graphPresenter() {
    return new app.graph.GraphPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private passwordinput.PasswordInputPresenter passwordInputPresenter() {
    return new passwordinput.PasswordInputPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.dorreza.DorreZaFragment injectDorreZaFragment(app.dorreza.DorreZaFragment fragment) {
    app.dorreza.DorreZaFragment_MembersInjector.injectInjectedPresenter(fragment, dorreZaPresenter());
    return fragment;
  }

  private app.actionhistory.ActionHistoryFragment injectActionHistoryFragment(app.actionhistory.ActionHistoryFragment fragment) {
    app.actionhistory.ActionHistoryFragment_MembersInjector.injectInjectedPresenter(fragment, actionHistoryPresenter());
    return fragment;
  }

  private app.programs.ProgramsPresenter programsPresenter() {
    return new app.programs.ProgramsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private preferences.PreferencesPresenter preferencesPresenter() {
    return new preferences.PreferencesPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.help.HelpFragment injectHelpFragment(app.help.HelpFragment fragment) {
    app.help.HelpFragment_MembersInjector.injectInjectedPresenter(fragment, helpPresenter());
    return fragment;
  }

  private testresults.TestResultsFragment injectTestResultsFragment(testresults.TestResultsFragment fragment) {
    app.testresults.TestResultsFragment_MembersInjector.injectInjectedPresenter(fragment, testResultsPresenter());
    return fragment;
  }

  private app.connectapps.ConnectAppsPresenter connectAppsPresenter() {
    return new app.connectapps.ConnectAppsPresenter(buildInfo.get(), userSettings.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private passwordreset.ResetPasswordPresenter resetPasswordPresenter() {
    return new passwordreset.ResetPasswordPresenter(dataManager.get(), localeInfo.get(), localizer.get(), dispatcher.get());
  }

  private app.sharing.SharingFragment injectSharingFragment(app.sharing.SharingFragment fragment) {
    app.sharing.SharingFragment_MembersInjector.injectInjectedPresenter(fragment, sharingPresenter());
    return fragment;
  }

  private TextInputView injectTextInputView(TextInputView view) {
    app.textinput.TextInputView_MembersInjector.injectInjectedPresenter(view, textInputPresenter());
    return view;
  }

  private app.chat.ChatPresenter chatPresenter() {
    return new app.chat.ChatPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.searchinput.SearchInputPresenter searchInputPresenter() {
    return new app.searchinput.SearchInputPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private home.HomeFragment injectHomeFragment(home.HomeFragment fragment) {
    app.home.HomeFragment_MembersInjector.injectInjectedPresenter(fragment, homePresenter());
    return fragment;
  }

  private app.vitals.VitalsFragment injectVitalsFragment(app.vitals.VitalsFragment fragment) {
    app.vitals.VitalsFragment_MembersInjector.injectInjectedPresenter(fragment, vitalsPresenter());
    return fragment;
  }

  private app.more.MorePresenter morePresenter() {
    return new app.more.MorePresenter(dataManager.get(), buildInfo.get(), clock.get(), localeInfo.get(), userSettings.get(), localizer.get(), dispatcher.get());
  }

  private app.profile.ProfilePresenter profilePresenter() {
    return new app.profile.ProfilePresenter(dataManager.get(), fileManager.get(), localizer.get(), dispatcher.get());
  }

  private IncomingCallDialog injectIncomingCallDialog(IncomingCallDialog dialog) {
    IncomingCallDialog_MembersInjector.injectInjectedPresenter(dialog, incomingCallPresenter());
    return dialog;
  }

  private app.trends.TrendsFragment injectTrendsFragment(app.trends.TrendsFragment fragment) {
    app.trends.TrendsFragment_MembersInjector.injectInjectedPresenter(fragment, trendsPresenter());
    return fragment;
  }

  /**
   * Every inject overload only forwards to its helper. Java picks the overload from the argument's
   * static type, so callers must pass the concrete screen type.
   */
  @Override
  public void inject(app.messagethreads.ThreadsFragment fragment) {
    injectThreadsFragment(fragment);
  }

  @Override
  public void inject(app.nutritionservings.ServingsDialog dialog) {
    injectServingsDialog(dialog);
  }

  @Override
  public void inject(NutritionHistoryListView view) {
    injectNutritionHistoryListView(view);
  }

  @Override
  public void inject(appointments.AppointmentsFragment fragment) {
    injectAppointmentsFragment(fragment);
  }

  /**
   * The first call builds DataManager and its whole dependency chain. Later calls return that same
   * instance.
   */
  @Override
  public DataManager getDataManager() {
    return dataManager.get();
  }

  @Override
  public void inject(MealListView view) {
    injectMealListView(view);
  }

  @Override
  public void inject(app.walks.TrackWalksLayout layout) {
    injectTrackWalksLayout(layout);
  }

  @Override
  public void inject(NutritionFavoritesListView view) {
    injectNutritionFavoritesListView(view);
  }

  @Override
  public void inject(app.verify.VerifyEmailView view) {
    injectVerifyEmailView(view);
  }

  @Override
  public void inject(app.password.ChangePasswordFragment fragment) {
    injectChangePasswordFragment(fragment);
  }

  /**
   * Same Clock instance that the presenters and GraphView receive.
   */
  @Override
  public Clock getClock() {
    return clock.get();
  }

  @Override
  public void inject(app.healthdata.HealthDataDialog dialog) {
    injectHealthDataDialog(dialog);
  }

  @Override
  public void inject(preferences.PreferencesFragment fragment) {
    injectPreferencesFragment(fragment);
  }

  @Override
  public void inject(app.checkin.CheckInFragment fragment) {
    injectCheckInFragment(fragment);
  }

  @Override
  public void inject(todo.TodoDetailsFragment fragment) {
    injectTodoDetailsFragment(fragment);
  }

  @Override
  public void inject(app.actionreminders.ActionRemindersFragment fragment) {
    injectActionRemindersFragment(fragment);
  }

  @Override
  public void inject(app.messageoptions.MessageOptionsDialog dialog) {
    injectMessageOptionsDialog(dialog);
  }

  @Override
  public void inject(app.error.GenericErrorDialog dialog) {
    injectGenericErrorDialog(dialog);
  }

  @Override
  public void inject(home.HomeFragment fragment) {
    injectHomeFragment(fragment);
  }

  @Override
  public void inject(app.feedback.FeedbackDialog dialog) {
    injectFeedbackDialog(dialog);
  }

  @Override
  public void inject(app.help.HelpFragment fragment) {
    injectHelpFragment(fragment);
  }

  @Override
  public void inject(challenges.details.ChallengeDetailsFragment fragment) {
    injectChallengeDetailsFragment(fragment);
  }

  @Override
  public void inject(app.nutrition.details.NutritionDetailsFragment fragment) {
    injectNutritionDetailsFragment(fragment);
  }

  /**
   * Same BuildInfo instance that AppApiManager, AppDataManager and the presenters hold.
   */
  @Override
  public BuildInfo getBuildInfo() {
    return buildInfo.get();
  }

  @Override
  public void inject(app.goals.GoalsFragment fragment) {
    injectGoalsFragment(fragment);
  }

  @Override
  public void inject(meal.edit.MealEditFragment fragment) {
    injectMealEditFragment(fragment);
  }

  @Override
  public void inject(app.devices.view.NutritionLogFragment fragment) {
    injectNutritionLogFragment(fragment);
  }

  @Override
  public void inject(IncomingCallDialog dialog) {
    injectIncomingCallDialog(dialog);
  }

  /**
   * Same Localizer instance that is passed to nearly every presenter.
   */
  @Override
  public Localizer getLocalizer() {
    return localizer.get();
  }

  @Override
  public void inject(VideoActivity activity) {
    injectVideoActivity(activity);
  }

  @Override
  public void inject(app.actionlog.ActionLogFragment fragment) {
    injectActionLogFragment(fragment);
  }

  @Override
  public void inject(app.messageattachments.AttachmentsFragment fragment) {
    injectAttachmentsFragment(fragment);
  }

  @Override
  public void inject(app.messagedetail.MessageDetailFragment fragment) {
    injectMessageDetailFragment(fragment);
  }

  @Override
  public void inject(MelmenexApp app) {
    injectMelmenexApp(app);
  }

  @Override
  public void inject(app.nutritiongoals.NutritionGoalsFragment fragment) {
    injectNutritionGoalsFragment(fragment);
  }

  @Override
  public void inject(app.actions.detail.ActionDetailFragment fragment) {
    injectActionDetailFragment(fragment);
  }

  @Override
  public void inject(app.todo.TodoFragment fragment) {
    injectTodoFragment(fragment);
  }

  @Override
  public void inject(PasswordInputView view) {
    injectPasswordInputView(view);
  }

  @Override
  public void inject(app.appointmentdetail.AppointmentDetailFragment fragment) {
    injectAppointmentDetailFragment(fragment);
  }

  @Override
  public void inject(app.actionhistory.ActionHistoryFragment fragment) {
    injectActionHistoryFragment(fragment);
  }

  @Override
  public void inject(app.challenges.ChallengesFragment fragment) {
    injectChallengesFragment(fragment);
  }

  @Override
  public void inject(app.dorreza.DorreZaFragment fragment) {
    injectDorreZaFragment(fragment);
  }

  /**
   * Same CrashReporter instance that the analytics tracker was built with.
   */
  @Override
  public CrashReporter getCrashReporter() {
    return crashReporter.get();
  }

  @Override
  public void inject(app.more.MoreFragment fragment) {
    injectMoreFragment(fragment);
  }

  @Override
  public void inject(app.graph.GraphView view) {
    injectGraphView(view);
  }

  @Override
  public void inject(app.terms.TermsFragment fragment) {
    injectTermsFragment(fragment);
  }

  @Override
  public void inject(VideoActivity2 activity) {
    injectVideoActivity2(activity);
  }

  @Override
  public void inject(app.profile.ProfileFragment fragment) {
    injectProfileFragment(fragment);
  }

  @Override
  public void inject(OnboardingActivity activity) {
    injectOnboardingActivity(activity);
  }

  /**
   * The first call also builds AppAnalyticsTracker, which pulls in the session repository, the
   * device info and the crash reporter.
   */
  @Override
  public AnalyticsTracker getAnalyticsTracker() {
    return analyticsTracker.get();
  }

  @Override
  public void inject(actionvalue.ActionValueDialog dialog) {
    injectActionValueDialog(dialog);
  }

  /**
   * Same SessionRepository that AppApiManager and AppDataManager hold.
   */
  @Override
  public SessionRepository getSessionRepository() {
    return sessionRepository.get();
  }

  @Override
  public void inject(app.goalentry.GoalEntryDialog dialog) {
    injectGoalEntryDialog(dialog);
  }

  @Override
  public void inject(JournalEditFragment fragment) {
    injectJournalEditFragment(fragment);
  }

  @Override
  public void inject(journal.JournalFragment fragment) {
    injectJournalFragment(fragment);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(BarcodeScanActivity activity) {
    injectBarcodeScanActivity(activity);
  }

  @Override
  public void inject(app.actiongoal.ActionGoalFragment fragment) {
    injectActionGoalFragment(fragment);
  }

  @Override
  public void inject(actioncreate.fragment.ActionCreateFragment fragment) {
    injectActionCreateFragment(fragment);
  }

  @Override
  public void inject(app.nutritionitem.NutritionItemFragment fragment) {
    injectNutritionItemFragment(fragment);
  }

  @Override
  public void inject(app.language.LanguageFragment fragment) {
    injectLanguageFragment(fragment);
  }

  @Override
  public void inject(app.meditation.MeditationFragment fragment) {
    injectMeditationFragment(fragment);
  }

  @Override
  public void inject(app.healthsummary.HealthSummaryFragment fragment) {
    injectHealthSummaryFragment(fragment);
  }

  @Override
  public void inject(app.macros.NutritionSummaryFragment fragment) {
    injectNutritionSummaryFragment(fragment);
  }

  @Override
  public void inject(TextInputView view) {
    injectTextInputView(view);
  }

  @Override
  public void inject(LandingActivity activity) {
    injectLandingActivity(activity);
  }

  @Override
  public void inject(app.appointmentrequest.AppointmentRequestFragment fragment) {
    injectAppointmentRequestFragment(fragment);
  }

  @Override
  public void inject(app.dashboard.DashboardFragment fragment) {
    injectDashboardFragment(fragment);
  }

  @Override
  public void inject(app.nutrition.search.NutritionSearchFragment fragment) {
    injectNutritionSearchFragment(fragment);
  }

  @Override
  public void inject(SearchInputView view) {
    injectSearchInputView(view);
  }

  @Override
  public void inject(app.vitals.VitalsFragment fragment) {
    injectVitalsFragment(fragment);
  }

  @Override
  public void inject(app.notifications.NotificationsFragment fragment) {
    injectNotificationsFragment(fragment);
  }

  @Override
  public void inject(app.trends.TrendsFragment fragment) {
    injectTrendsFragment(fragment);
  }

  @Override
  public void inject(ui.actions.edit.ActionEditFragment fragment) {
    injectActionEditFragment(fragment);
  }

  @Override
  public void inject(app.sharing.SharingFragment fragment) {
    injectSharingFragment(fragment);
  }

  @Override
  public void inject(app.medications.MedicationsFragment fragment) {
    injectMedicationsFragment(fragment);
  }

  @Override
  public void inject(app.programs.ProgramsFragment fragment) {
    injectProgramsFragment(fragment);
  }

  @Override
  public void inject(app.actioncompletion.ActionCompletionDialog dialog) {
    injectActionCompletionDialog(dialog);
  }

  @Override
  public void inject(app.calendar.CalendarFragment fragment) {
    injectCalendarFragment(fragment);
  }

  @Override
  public void inject(login.LoginFragment fragment) {
    injectLoginFragment(fragment);
  }

  @Override
  public void inject(MessengerService service) {
    injectMessengerService(service);
  }

  @Override
  public void inject(app.landing.WelcomeFragment fragment) {
    injectWelcomeFragment(fragment);
  }

  @Override
  public void inject(app.connectapps.ConnectAppsFragment fragment) {
    injectConnectAppsFragment(fragment);
  }

  @Override
  public void inject(app.messages.MessagesFragment fragment) {
    injectMessagesFragment(fragment);
  }

  @Override
  public void inject(passwordreset.ResetPasswordFragment fragment) {
    injectResetPasswordFragment(fragment);
  }

  @Override
  public void inject(app.chat.ChatFragment fragment) {
    injectChatFragment(fragment);
  }

  @Override
  public void inject(app.notificationsettings.NotificationSettingsFragment fragment) {
    injectNotificationSettingsFragment(fragment);
  }

  @Override
  public void inject(nutrition.custom.NutritionAddCustomFragment fragment) {
    injectNutritionAddCustomFragment(fragment);
  }

  @Override
  public void inject(app.settings.SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(app.careplan.CarePlanFragment fragment) {
    injectCarePlanFragment(fragment);
  }

  @Override
  public void inject(app.tasks.TasksFragment fragment) {
    injectTasksFragment(fragment);
  }

  @Override
  public void inject(app.healthtrends.HealthTrendsFragment fragment) {
    injectHealthTrendsFragment(fragment);
  }

  @Override
  public void inject(app.mealdetails.MealDetailsFragment fragment) {
    injectMealDetailsFragment(fragment);
  }

  @Override
  public void inject(app.navigation.NavigationFragment fragment) {
    injectNavigationFragment(fragment);
  }

  @Override
  public void inject(app.messagecompose.ComposeMessageFragment fragment) {
    injectComposeMessageFragment(fragment);
  }

  @Override
  public void inject(actionchart.ActionChartFragment fragment) {
    injectActionChartFragment(fragment);
  }

  @Override
  public void inject(InterviewDialog dialog) {
    injectInterviewDialog(dialog);
  }

  @Override
  public void inject(testresults.TestResultsFragment fragment) {
    injectTestResultsFragment(fragment);
  }

  @Override
  public void inject(app.healthgoals.HealthGoalsFragment fragment) {
    injectHealthGoalsFragment(fragment);
  }

  @Override
  public void inject(actions.ActionsFragment fragment) {
    injectActionsFragment(fragment);
  }

  @Override
  public void inject(app.medicationdetail.MedicationDetailFragment fragment) {
    injectMedicationDetailFragment(fragment);
  }

  /**
   * Private: the only way in is Builder.build(), which has already checked that appModule is set.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static final class Builder {
    private AppModule appModule;

    public AppComponent build() {
      // appModule is the only required input. Building without calling module() fails here, rather
      // than with a null deep inside a factory.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

    /**
     * Preconditions.checkNotNull rejects null at once. Calling this again replaces the earlier
     * module.
     */
    public Builder module(AppModule module) {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Private, so builder() is the only way to get a Builder.
     */
    private Builder() {
    }
  }
}
