/*
 * Builds and holds the app's dependency graph from one AppModule. The Builder checks that the
 * module is set, the private constructor runs initialize, and initialize stores one provider field
 * per binding in dependency order. After that the fields are only read: public inject methods pass
 * a screen, dialog, view, service or the application object to a private helper. That helper calls
 * the matching MembersInjector with presenters and services taken from those fields. A handful of
 * getters hand out shared services directly, so callers without injectable fields can reach the
 * same instances the presenters hold.
 */
package app.di;

import app.analytics.AnalyticsTracker;
import app.analytics.AppTricorder;
import app.analytics.AppTricorder_Factory;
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
import app.network.ApiManagerImpl;
import app.network.ApiManagerImpl_Factory;
import app.notifications.NotificationsManager;
import app.notifications.NotificationsManager_Factory;
import app.prefs.KeyValueStore;
import app.prefs.SessionRepository;
import app.prefs.SessionStore_Factory;
import app.prefs.FeatureChecker;
import app.prefs.FeatureGate_Factory;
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
import com.melmenex.myhealth.ui.journal.edit.JournalEdit_MembersInjector;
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
 * so two screens of the same type never share one.
 * Each public inject() only forwards to its private injectX helper.
 */
public final class AppComponentImpl implements AppComponent {

  /**
   * Scoped DateTimeSource from the module. Its only reader is dorreZaPresenter, so the module
   * method first runs when a DorreZa screen is injected, and every later DorreZa presenter gets
   * that same object.
   */
  private Provider<DateTimeSource> intentHelper;

  /**
   * Scoped NotificationsManager built from dataManager, localeInfo, localizer, clock and
   * dispatcher. Its only readers are homePresenter and notificationsPresenter, and the first of
   * them to run triggers construction.
   */
  private Provider<NotificationsManager> notificationsRepository;

  private Provider<SyncManager> syncManager;

  /**
   * Same module the Builder received, kept after initialize because deviceInfo() asks it for a
   * context each time a GenericErrorDialog is injected. The factories set up in initialize take
   * builder.appModule directly and do not read this field.
   */
  private AppModule appModule;

  /**
   * First of two KeyValueStore bindings, from a different module factory than keyValueStore. Only
   * SessionStore_Factory receives it, alongside keyValueStore.
   */
  private Provider<KeyValueStore> sharedPrefsStore;

  /**
   * Second KeyValueStore binding. It is shared by the session store and the feature gate, so both
   * read and write through one scoped instance.
   */
  private Provider<KeyValueStore> keyValueStore;

  /**
   * Unscoped factory for the SessionStore implementation. It is handed only to the scoped
   * sessionRepository binding, so the module binding is resolved once and nothing else here asks
   * this factory for a store.
   */
  private SessionStore_Factory sessionRepositoryImplFactory;

  /**
   * Scoped SessionRepository. ApiManagerImpl, AppTricorder and AppDataManager all receive this
   * provider, so login state written through one is seen by the others.
   */
  private Provider<SessionRepository> sessionRepository;

  /**
   * Provider of the module's context, without DoubleCheck. ApiManagerImpl and DeviceInfo_Factory
   * read it, and deviceInfo() bypasses it by calling the static provideContext on the stored
   * module.
   */
  private AppModule_ProvideContextFactory provideContextFactory;

  /**
   * Scoped BuildInfo from the module. ApiManagerImpl, AppTricorder, AppDataManager and several
   * presenters take it, and createBuildInfo returns the same object.
   */
  private Provider<BuildInfo> buildInfo;

  /**
   * Scoped LocaleInfo. Many presenters and NotificationsManager take it, so a locale value read
   * through it is the same object everywhere in one component.
   */
  private Provider<LocaleInfo> localeInfo;

  /**
   * Scoped Localizer. Every presenter factory in this class passes it, as do ApiManagerImpl,
   * AppTricorder, NotificationsManager and SyncManager, and getLocalizer returns the same
   * instance.
   */
  private Provider<Localizer> localizer;

  /**
   * Scoped concrete ApiManagerImpl. It is read only through the apiManager binding below, which is
   * what AppDataManager receives.
   */
  private Provider<ApiManagerImpl> appApiManager;

  private Provider<ApiManager> apiManager;

  /**
   * Scoped Clock from the module. AppTricorder, NotificationsManager and the time-aware presenters
   * share it, so swapping the module's clock changes time for all of them at once.
   */
  private Provider<Clock> clock;

  /**
   * Unscoped DeviceInfo factory over provideContextFactory. Each get() builds a new DeviceInfo.
   */
  private DeviceInfo_Factory deviceInfoFactory;

  /**
   * Module binding for DeviceInfo over deviceInfoFactory, also without DoubleCheck. AppTricorder
   * therefore receives a provider rather than one shared DeviceInfo.
   */
  private AppModule_ProvideDeviceInfoFactory provideDeviceInfoFactory;

  /**
   * Scoped CrashReporter from the module with no inputs from this component. getCrashReporter can
   * return it without building the analytics or data chain.
   */
  private Provider<CrashReporter> crashReporter;

  /**
   * Scoped AppTricorder built from seven inputs: session, build, locale, localizer, clock, device
   * info and crash reporter. It is reached only through analyticsTracker.
   */
  private Provider<AppTricorder> appAnalyticsTracker;

  private Provider<AnalyticsTracker> analyticsTracker;

  /**
   * Scoped AppDataManager over apiManager, sessionRepository, buildInfo and analyticsTracker. It
   * is exposed only through the dataManager binding.
   */
  private Provider<AppDataManager> appDataManager;

  /**
   * Scoped DataManager. Every presenter built here, AppLifecycleObserver, MessengerService,
   * BadgeManager, ChartInfoManager, NotificationsManager and SyncManager all receive this one
   * object.
   */
  private Provider<DataManager> dataManager;

  /**
   * Scoped CoroutineDispatcher from the module. Every presenter and the managers built in
   * initialize receive the same dispatcher object.
   */
  private Provider<CoroutineDispatcher> dispatcher;

  /**
   * Scoped BadgeManager over dataManager and dispatcher. mainPresenter, morePresenter and
   * mainNavigationEditPresenter read it, so those screens share one badge state holder.
   */
  private Provider<BadgeManager> badgeManager;

  /**
   * Scoped ChartInfoManager over dataManager and dispatcher. It is shared by the DorreZa, main,
   * action-create, manage-DorreZa, LorraDor, add-health-record, chart-details and chart-history
   * presenters.
   */
  private Provider<ChartInfoManager> chartInfoManager;

  /**
   * Unscoped FeatureGate factory over keyValueStore. Its only user is the scoped userSettings
   * binding, so one FeatureGate backs every FeatureChecker reader.
   */
  private FeatureGate_Factory userSettingsImplFactory;

  /**
   * Scoped FeatureChecker. The home, journal, actions, about-me, connect-device, devices,
   * help-center and conversations presenters read it.
   */
  private Provider<FeatureChecker> userSettings;

  /**
   * Scoped FileManager from the module. Besides presenters, the journal-edit, messages,
   * select-photo, medication-edit and about-me-edit helpers also inject it straight into their
   * screens, so screen and presenter hold the same object.
   */
  private Provider<FileManager> fileManager;


  /**
   * Fills the dialog's interview state with a new InterviewPresenter. The dialog is returned so
   * the helper can be chained, but injectInterviewDialog drops the result.
   */
  private InterviewDialog injectInterviewDialogMembers(InterviewDialog dialog) {
    InterviewDialog_MembersInjector.injectInterviewState(dialog, interviewPresenter());
    return dialog;
  }

  /**
   * Gives the fragment a new MedicationsPresenter. Each call makes a new presenter, while its
   * locale, clock, data, localizer and dispatcher are the shared singletons.
   */
  private app.medications.MedicationsFragment injectMedicationsFragmentMembers(app.medications.MedicationsFragment fragment) {
    app.medications.MedicationsFragment_MembersInjector.injectInjectedPresenter(fragment, medicationsPresenter());
    return fragment;
  }

  /**
   * Builds a SettingsPresenterImpl from three singletons. If this is the first dataManager read in
   * the component, the get() call builds the whole data chain: apiManager, sessionRepository,
   * buildInfo and analyticsTracker, with their inputs.
   */
  private app.settings.SettingsPresenterImpl settingsPresenter() {
    return new app.settings.SettingsPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private VideoActivity injectVideoActivityMembers(VideoActivity activity) {
    VideoActivity_MembersInjector.injectInjectedPresenter(activity, videoPresenter());
    return activity;
  }

  private app.feedback.FeedbackPresenter feedbackPresenter() {
    return new app.feedback.FeedbackPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Injects two fields. The delegate receives the scoped FileManager, and the router receives a
   * new JournalEditPresenter that itself holds that same FileManager. The two calls are
   * independent, so swapping their order changes nothing.
   */
  private JournalEditFragment injectJournalEditFragmentMembers(JournalEditFragment fragment) {
    JournalEdit_MembersInjector.injectDelegate(fragment, fileManager.get());
    JournalEdit_MembersInjector.injectRouter(fragment, journalEditPresenter());
    return fragment;
  }

  /**
   * VideoActivity2 gets VideoPresenter2, which differs from videoPresenter() by also taking the
   * clock. The two activities never share a presenter type.
   */
  private VideoActivity2 injectVideoActivity2Members(VideoActivity2 activity) {
    VideoActivity2_MembersInjector.injectInjectedPresenter(activity, videoPresenter2());
    return activity;
  }

  private app.verify.VerifyEmailPresenter verifyEmailPresenter() {
    return new app.verify.VerifyEmailPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private todo.TodoDetailsPresenterImpl todoDetailsPresenter() {
    return new todo.TodoDetailsPresenterImpl(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private journal.JournalFragment injectJournalFragmentMembers(journal.JournalFragment fragment) {
    journal.JournalFragment_MembersInjector.injectInjectedPresenter(fragment, journalPresenter());
    return fragment;
  }

  private app.error.ErrorPresenter genericErrorPresenter() {
    return new app.error.ErrorPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * LandingActivity gets LandingActivityPresenter. LandingFragment, injected further down, uses a
   * separate LandingFragmentPresenter with different inputs.
   */
  private LandingActivity injectLandingActivityMembers(LandingActivity activity) {
    com.melmenex.myhealth.ui.landing.LandingActivity_MembersInjector.injectInjectedPresenter(activity, landingPresenter());
    return activity;
  }

  /**
   * The only presenter that takes intentHelper. Its first construction therefore also creates the
   * DateTimeSource and, if not yet built, the ChartInfoManager.
   */
  private app.dorreza.DorreZaPresenter dorreZaPresenter() {
    return new app.dorreza.DorreZaPresenter(dataManager.get(), intentHelper.get(), chartInfoManager.get(), clock.get(), localizer.get(), dispatcher.get());
  }

  private testresults.TestResultsPresenterImpl testResultsPresenter() {
    return new testresults.TestResultsPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * TextInputView is given a ValueInputPresenterImpl built from locale, clock and data. Each text
   * input view gets its own presenter instance.
   */
  private app.valueinput.ValueInputPresenterImpl textInputPresenter() {
    return new app.valueinput.ValueInputPresenterImpl(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.sharing.SharingPresenter sharingPresenter() {
    return new app.sharing.SharingPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.password.ChangePasswordFragment injectChangePasswordFragmentMembers(app.password.ChangePasswordFragment fragment) {
    app.password.ChangePasswordFragment_MembersInjector.injectInjectedPresenter(fragment, changePasswordPresenter());
    return fragment;
  }

  /**
   * HomePresenter shares the scoped NotificationsManager with NotificationsPresenter.
   */
  private home.HomePresenterImpl homePresenter() {
    return new home.HomePresenterImpl(userSettings.get(), localeInfo.get(), notificationsRepository.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * LoginFragment gets LoginPresenterImpl, which takes localeInfo between dataManager and
   * localizer. ResetPasswordPresenterImpl below uses the same four inputs.
   */
  private login.LoginFragment injectLoginFragmentMembers(login.LoginFragment fragment) {
    login.LoginFragment_MembersInjector.injectInjectedPresenter(fragment, loginPresenter());
    return fragment;
  }

  private com.melmenex.myhealth.ui.video.incoming.IncomingCallPresenter incomingCallPresenter() {
    return new com.melmenex.myhealth.ui.video.incoming.IncomingCallPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.medications.MedicationsPresenter medicationsPresenter() {
    return new app.medications.MedicationsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Each InterviewDialog gets its own InterviewPresenter. Two dialogs open at once would hold
   * separate presenters over the same clock and data manager.
   */
  private com.melmenex.myhealth.ui.interviews.InterviewPresenter interviewPresenter() {
    return new com.melmenex.myhealth.ui.interviews.InterviewPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * VideoPresenter takes buildInfo in addition to the common trio, so the build details it reads
   * are the ones createBuildInfo returns.
   */
  private com.melmenex.myhealth.ui.video.VideoPresenter videoPresenter() {
    return new com.melmenex.myhealth.ui.video.VideoPresenter(dataManager.get(), buildInfo.get(), localizer.get(), dispatcher.get());
  }

  /**
   * MainActivity gets MainPresenter. Building it forces creation of BadgeManager and
   * ChartInfoManager if no earlier screen needed them.
   */
  private MainActivity injectMainActivityMembers(MainActivity activity) {
    com.melmenex.myhealth.MainActivity_MembersInjector.injectInjectedPresenter(activity, mainPresenter());
    return activity;
  }

  private com.melmenex.myhealth.ui.video.VideoPresenter2 videoPresenter2() {
    return new com.melmenex.myhealth.ui.video.VideoPresenter2(dataManager.get(), buildInfo.get(), clock.get(), localizer.get(), dispatcher.get());
  }

  /**
   * The FileManager passed here is the same one injectJournalEditFragmentMembers places on the
   * fragment's delegate field.
   */
  private com.melmenex.myhealth.ui.journal.edit.JournalEditPresenter journalEditPresenter() {
    return new com.melmenex.myhealth.ui.journal.edit.JournalEditPresenter(fileManager.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * JournalPresenterImpl reads the feature gate through userSettings. It therefore sees the same
   * flags that SessionStore writes through the shared keyValueStore.
   */
  private journal.JournalPresenterImpl journalPresenter() {
    return new journal.JournalPresenterImpl(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  // Singleton bindings are wrapped in DoubleCheck so each is created only once.
  private void initialize(Builder builder) {
    // Each create call copies the current value of the provider fields passed to it, so every
    // field used as an argument must be assigned on an earlier line. For example, moving the
    // dispatcher assignment below badgeManager would hand BadgeManager_Factory a null provider.
    sharedPrefsStore = DoubleCheck.provider(AppModule_ProvideSharedPrefsStoreFactory.create(builder.appModule));
    // One keyValueStore instance feeds both SessionStore and FeatureGate, so the flags one writes are the flags the other reads.
    keyValueStore = DoubleCheck.provider(AppModule_ProvideKeyValueStoreFactory.create(builder.appModule));
    // Receives both stores. It has no DoubleCheck, but its only user is the scoped module binding
    // on the next line.
    sessionRepositoryImplFactory = SessionStore_Factory.create(sharedPrefsStore, keyValueStore);
    // Wrapping the module binding in DoubleCheck means one SessionRepository exists per component,
    // even though the implementation factory beneath it is unscoped.
    sessionRepository = DoubleCheck.provider(AppModule_ProvideSessionRepositoryFactory.create(builder.appModule, sessionRepositoryImplFactory));
    // Unscoped: every get() asks the module for its context again. ApiManagerImpl and
    // DeviceInfo_Factory both read the context through this factory.
    provideContextFactory = AppModule_ProvideContextFactory.create(builder.appModule);
    // BuildInfo, LocaleInfo and Localizer need only the module. They come before ApiManagerImpl,
    // AppTricorder and AppDataManager, which take them as arguments.
    buildInfo = DoubleCheck.provider(AppModule_ProvideBuildInfoFactory.create(builder.appModule));
    localeInfo = DoubleCheck.provider(AppModule_ProvideLocaleInfoFactory.create(builder.appModule));
    localizer = DoubleCheck.provider(AppModule_ProvideLocalizerFactory.create(builder.appModule));
    // ApiManagerImpl takes the session, context, build, locale and localizer providers, so all five
    // must be assigned above this point.
    appApiManager = DoubleCheck.provider(ApiManagerImpl_Factory.create(sessionRepository, provideContextFactory, buildInfo, localeInfo, localizer));
    // apiManager and appApiManager are both scoped. The module therefore receives one
    // ApiManagerImpl, and every ApiManager user shares that instance.
    apiManager = DoubleCheck.provider(AppModule_ProvideApiManagerFactory.create(builder.appModule, appApiManager));
    // Clock must be set before appAnalyticsTracker and notificationsRepository, which both take
    // it.
    clock = DoubleCheck.provider(AppModule_ProvideClockFactory.create(builder.appModule));
    // Depends only on the context provider assigned above. DeviceInfo is still built per get(),
    // because neither this factory nor the next is wrapped in DoubleCheck.
    deviceInfoFactory = DeviceInfo_Factory.create(provideContextFactory);
    provideDeviceInfoFactory = AppModule_ProvideDeviceInfoFactory.create(builder.appModule, deviceInfoFactory);
    // CrashReporter is assigned just before AppTricorder, its only consumer among the providers
    // here.
    crashReporter = DoubleCheck.provider(AppModule_ProvideCrashReporterFactory.create(builder.appModule));
    // Construction order once dataManager.get() runs: AppDataManager needs analyticsTracker, which
    // resolves this AppTricorder. That in turn resolves session, build, locale, localizer, clock,
    // a DeviceInfo provider and the crash reporter.
    appAnalyticsTracker = DoubleCheck.provider(AppTricorder_Factory.create(sessionRepository, buildInfo, localeInfo, localizer, clock, provideDeviceInfoFactory, crashReporter));
    // The public AnalyticsTracker binding over the concrete AppTricorder. With both layers scoped,
    // AppDataManager and getAnalyticsTracker see one tracker.
    analyticsTracker = DoubleCheck.provider(AppModule_ProvideAnalyticsTrackerFactory.create(builder.appModule, appAnalyticsTracker));
    // Needs apiManager, sessionRepository, buildInfo and analyticsTracker, all assigned above.
    // This is the deepest point of the chain, and everything below uses dataManager.
    appDataManager = DoubleCheck.provider(AppDataManager_Factory.create(apiManager, sessionRepository, buildInfo, analyticsTracker));
    // The DataManager binding. It must be set before dispatcher users such as BadgeManager,
    // because those factories take both.
    dataManager = DoubleCheck.provider(AppModule_ProvideDataManagerFactory.create(builder.appModule, appDataManager));
    // The dispatcher needs only the module. It is placed here, after dataManager and before the
    // first factory that takes both.
    dispatcher = DoubleCheck.provider(AppModule_ProvideDispatcherFactory.create(builder.appModule));
    // BadgeManager and ChartInfoManager take the two providers just assigned. Moving either line
    // above dataManager or dispatcher would pass null.
    badgeManager = DoubleCheck.provider(BadgeManager_Factory.create(dataManager, dispatcher));
    chartInfoManager = DoubleCheck.provider(ChartInfoManager_Factory.create(dataManager, dispatcher));
    // Built over keyValueStore, so FeatureGate and SessionStore share one store instance.
    userSettingsImplFactory = FeatureGate_Factory.create(keyValueStore);
    userSettings = DoubleCheck.provider(AppModule_ProvideUserSettingsFactory.create(builder.appModule, userSettingsImplFactory));
    // FileManager and the intentHelper DateTimeSource depend on nothing else here. Their position
    // only has to come before any inject call, which the constructor ensures.
    fileManager = DoubleCheck.provider(AppModule_ProvideFileManagerFactory.create(builder.appModule));
    intentHelper = DoubleCheck.provider(AppModule_ProvideIntentHelperFactory.create(builder.appModule));
    // NotificationsManager needs dataManager, localeInfo, localizer, clock and dispatcher, all set
    // above.
    notificationsRepository = DoubleCheck.provider(NotificationsManager_Factory.create(dataManager, localeInfo, localizer, clock, dispatcher));
    // SyncManager is built from localizer, dataManager and dispatcher, in that argument order.
    syncManager = DoubleCheck.provider(SyncManager_Factory.create(localizer, dataManager, dispatcher));
    // Stored last. Only deviceInfo() reads this field, and that happens after construction has
    // finished.
    appModule = builder.appModule;
  }

  private app.mealdetails.MealDetailsFragment injectMealDetailsFragmentMembers(app.mealdetails.MealDetailsFragment fragment) {
    app.mealdetails.MealDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, mealDetailsPresenter());
    return fragment;
  }

  /**
   * LandingActivityPresenter takes buildInfo and localeInfo before the common trio.
   */
  private app.landing.LandingActivityPresenter landingPresenter() {
    return new app.landing.LandingActivityPresenter(buildInfo.get(), localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.actions.detail.ActionDetailFragment injectActionDetailFragmentMembers(app.actions.detail.ActionDetailFragment fragment) {
    app.actions.detail.ActionDetailFragment_MembersInjector.injectInjectedPresenter(fragment, actionDetailPresenter());
    return fragment;
  }

  private meal.edit.MealEditFragment injectMealEditFragmentMembers(meal.edit.MealEditFragment fragment) {
    meal.edit.MealEditFragment_MembersInjector.injectInjectedPresenter(fragment, mealEditPresenter());
    return fragment;
  }

  /**
   * ActionsFragment gets ActionsPresenter, which reads the feature gate, locale and clock in
   * addition to data.
   */
  private actions.ActionsFragment injectActionsFragmentMembers(actions.ActionsFragment fragment) {
    actions.ActionsFragment_MembersInjector.injectInjectedPresenter(fragment, actionsPresenter());
    return fragment;
  }

  private MealListView injectMealListViewMembers(MealListView view) {
    com.melmenex.myhealth.ui.nutrition.meals.list.MealListView_MembersInjector.injectInjectedPresenter(view, mealListPresenter());
    return view;
  }

  private actionchart.ActionChartFragment injectActionChartFragmentMembers(actionchart.ActionChartFragment fragment) {
    actionchart.ActionChartFragment_MembersInjector.injectInjectedPresenter(fragment, actionChartPresenter());
    return fragment;
  }

  /**
   * ChangePasswordPresenter needs only data, localizer and dispatcher, so injecting it builds no
   * extra singletons beyond the data chain.
   */
  private app.password.ChangePasswordPresenter changePasswordPresenter() {
    return new app.password.ChangePasswordPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.actioncompletion.ActionCompletionDialog injectActionCompletionDialogMembers(app.actioncompletion.ActionCompletionDialog dialog) {
    app.actioncompletion.ActionCompletionDialog_MembersInjector.injectInjectedPresenter(dialog, actionCompletionPresenter());
    return dialog;
  }

  private login.LoginPresenterImpl loginPresenter() {
    return new login.LoginPresenterImpl(dataManager.get(), localeInfo.get(), localizer.get(), dispatcher.get());
  }

  /**
   * ActionCreateFragment gets a presenter whose first argument is chartInfoManager. The first
   * injection can therefore create the ChartInfoManager.
   */
  private actioncreate.fragment.ActionCreateFragment injectActionCreateFragmentMembers(actioncreate.fragment.ActionCreateFragment fragment) {
    actioncreate.fragment.ActionCreateFragment_MembersInjector.injectInjectedPresenter(fragment, actionCreatePresenter());
    return fragment;
  }

  private ui.actions.edit.ActionEditFragment injectActionEditFragmentMembers(ui.actions.edit.ActionEditFragment fragment) {
    ui.actions.edit.ActionEditFragment_MembersInjector.injectInjectedPresenter(fragment, actionEditPresenter());
    return fragment;
  }

  /**
   * MainPresenter takes the scoped BadgeManager and ChartInfoManager. A count changed through
   * BadgeManager here is visible to MorePresenterImpl and MainNavigationEditPresenter.
   */
  private app.main.MainPresenter mainPresenter() {
    return new app.main.MainPresenter(badgeManager.get(), chartInfoManager.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * ActionValueDialog's presenter comes from actionValueController(), which returns an
   * ActionValuePresenter.
   */
  private actionvalue.ActionValueDialog injectActionValueDialogMembers(actionvalue.ActionValueDialog dialog) {
    actionvalue.ActionValueDialog_MembersInjector.injectInjectedPresenter(dialog, actionValueController());
    return dialog;
  }

  /**
   * The constructor is private, so builder().appModule(module).build() is the way callers obtain a
   * component.
   */
  public static Builder builder() {
    return new Builder();
  }

  private app.mealdetails.MealDetailsPresenter mealDetailsPresenter() {
    return new app.mealdetails.MealDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Injects the presenter first and then the FileManager. The presenter already holds that
   * FileManager, so the fragment and its presenter share one instance.
   */
  private app.messages.MessagesFragment injectMessagesFragmentMembers(app.messages.MessagesFragment fragment) {
    app.messages.MessagesFragment_MembersInjector.injectInjectedPresenter(fragment, messagesPresenter());
    app.messages.MessagesFragment_MembersInjector.injectFileManager(fragment, fileManager.get());
    return fragment;
  }

  private app.actions.detail.ActionDetailPresenter actionDetailPresenter() {
    return new app.actions.detail.ActionDetailPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private meal.edit.MealEditPresenterImpl mealEditPresenter() {
    return new meal.edit.MealEditPresenterImpl(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private appointments.AppointmentsFragment injectAppointmentsFragmentMembers(appointments.AppointmentsFragment fragment) {
    appointments.AppointmentsFragment_MembersInjector.injectInjectedPresenter(fragment, appointmentsPresenter());
    return fragment;
  }

  /**
   * The service gets the scoped DataManager itself rather than a presenter. It shares its data
   * state with every screen.
   */
  private MessengerService injectMessengerServiceMembers(MessengerService service) {
    com.melmenex.myhealth.services.MessengerService_MembersInjector.injectInjectedDataManager(service, dataManager.get());
    return service;
  }

  /**
   * ActionsPresenter receives userSettings, localeInfo, clock and the common trio, in constructor
   * order.
   */
  private actions.ActionsPresenter actionsPresenter() {
    return new actions.ActionsPresenter(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.meal.MealListPresenter mealListPresenter() {
    return new app.meal.MealListPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * ActionChartPresenter is one of the few presenters that take fileManager, after the clock.
   */
  private actionchart.ActionChartPresenter actionChartPresenter() {
    return new actionchart.ActionChartPresenter(clock.get(), fileManager.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.actioncompletion.DefaultActionCompletionPresenter actionCompletionPresenter() {
    return new app.actioncompletion.DefaultActionCompletionPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.notifications.NotificationsFragment injectNotificationsFragmentMembers(app.notifications.NotificationsFragment fragment) {
    app.notifications.NotificationsFragment_MembersInjector.injectInjectedPresenter(fragment, notificationsPresenter());
    return fragment;
  }

  /**
   * Argument order differs from most presenters here: localizer comes before dataManager.
   */
  private com.melmenex.myhealth.ui.actions.create.ActionCreatePresenter actionCreatePresenter() {
    return new com.melmenex.myhealth.ui.actions.create.ActionCreatePresenter(chartInfoManager.get(), localeInfo.get(), clock.get(), localizer.get(), dataManager.get(), dispatcher.get());
  }

  private BarcodeScanActivity injectBarcodeScanActivityMembers(BarcodeScanActivity activity) {
    com.melmenex.myhealth.util.barcode.BarcodeScanActivity_MembersInjector.injectInjectedPresenter(activity, barcodeScanPresenter());
    return activity;
  }

  private nutrition.custom.NutritionAddCustomFragment injectNutritionAddCustomFragmentMembers(nutrition.custom.NutritionAddCustomFragment fragment) {
    nutrition.custom.NutritionAddCustomFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionAddCustomPresenter());
    return fragment;
  }

  private app.nutrition.details.NutritionDetailsFragment injectNutritionDetailsFragmentMembers(app.nutrition.details.NutritionDetailsFragment fragment) {
    app.nutrition.details.NutritionDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionDetailsPresenter());
    return fragment;
  }

  private ui.actions.edit.ActionEditPresenter actionEditPresenter() {
    return new ui.actions.edit.ActionEditPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private NutritionFavoritesListView injectNutritionFavoritesListViewMembers(NutritionFavoritesListView view) {
    com.melmenex.myhealth.ui.nutrition.favorites.NutritionFavoritesListView_MembersInjector.injectInjectedPresenter(view, nutritionFavoritesPresenter());
    return view;
  }

  private actionvalue.ActionValuePresenter actionValueController() {
    return new actionvalue.ActionValuePresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * The application object receives a new AppLifecycleObserver on each call. Injecting it twice
   * would leave two observers sharing one dataManager and dispatcher.
   */
  private MelmenexApp injectMelmenexAppMembers(MelmenexApp app) {
    com.melmenex.myhealth.MelmenexApp_MembersInjector.injectAppLifecycleObserver(app, appLifecycleObserver());
    return app;
  }

  private challenges.details.ChallengeDetailsFragment injectChallengeDetailsFragmentMembers(challenges.details.ChallengeDetailsFragment fragment) {
    challenges.details.ChallengeDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, challengeDetailsPresenter());
    return fragment;
  }

  private NutritionHistoryListView injectNutritionHistoryListViewMembers(NutritionHistoryListView view) {
    com.melmenex.myhealth.ui.nutrition.history.NutritionHistoryListView_MembersInjector.injectInjectedPresenter(view, nutritionHistoryListPresenter());
    return view;
  }

  /**
   * MessagesPresenterImpl has seven inputs, including fileManager, and is the widest presenter in
   * this class along with ConversationsPresenterImpl.
   */
  private app.messages.MessagesPresenterImpl messagesPresenter() {
    return new app.messages.MessagesPresenterImpl(buildInfo.get(), clock.get(), localeInfo.get(), dataManager.get(), fileManager.get(), localizer.get(), dispatcher.get());
  }

  private app.challenges.ChallengesFragment injectChallengesFragmentMembers(app.challenges.ChallengesFragment fragment) {
    app.challenges.ChallengesFragment_MembersInjector.injectInjectedPresenter(fragment, challengesPresenter());
    return fragment;
  }

  private app.devices.view.NutritionLogFragment injectNutritionLogFragmentMembers(app.devices.view.NutritionLogFragment fragment) {
    app.devices.view.NutritionLogFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionLogPresenter());
    return fragment;
  }

  private appointments.AppointmentsPresenter appointmentsPresenter() {
    return new appointments.AppointmentsPresenter(clock.get(), localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutrition.search.NutritionSearchFragment injectNutritionSearchFragmentMembers(app.nutrition.search.NutritionSearchFragment fragment) {
    app.nutrition.search.NutritionSearchFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionSearchPresenter());
    return fragment;
  }

  /**
   * Not scoped: each call builds a new observer over the shared dataManager and dispatcher.
   */
  private AppLifecycleObserver appLifecycleObserver() {
    return new AppLifecycleObserver(dataManager.get(), dispatcher.get());
  }

  private app.macros.NutritionSummaryFragment injectNutritionSummaryFragmentMembers(app.macros.NutritionSummaryFragment fragment) {
    app.macros.NutritionSummaryFragment_MembersInjector.injectInjectedPresenter(fragment, nutritionSummaryPresenter());
    return fragment;
  }

  /**
   * Builds a DeviceInfo directly, calling the static provideContext on the stored module instead
   * of going through deviceInfoFactory. Each call yields a new object, and the only caller is the
   * GenericErrorDialog helper.
   */
  private DeviceInfo deviceInfo() {
    return new DeviceInfo(AppModule_ProvideContextFactory.provideContext(appModule));
  }

  /**
   * Same NotificationsManager instance that HomePresenter receives.
   */
  private app.notifications.NotificationsPresenterImpl notificationsPresenter() {
    // NotificationsPresenterImpl takes localeInfo first and then the shared NotificationsManager.
    return new app.notifications.NotificationsPresenterImpl(localeInfo.get(), notificationsRepository.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private nutrition.custom.NutritionAddCustomPresenter nutritionAddCustomPresenter() {
    return new nutrition.custom.NutritionAddCustomPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * OnboardingActivity gets OnboardingPresenter with dataManager and buildInfo before localizer
   * and dispatcher.
   */
  private OnboardingActivity injectOnboardingActivityMembers(OnboardingActivity activity) {
    com.melmenex.myhealth.ui.onboarding.OnboardingActivity_MembersInjector.injectInjectedPresenter(activity, onboardingPresenter());
    return activity;
  }

  private app.nutrition.details.NutritionDetailsPresenter nutritionDetailsPresenter() {
    return new app.nutrition.details.NutritionDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private PasswordInputView injectPasswordInputViewMembers(PasswordInputView view) {
    com.melmenex.myhealth.ui.widgets.password.PasswordInputView_MembersInjector.injectInjectedPresenter(view, passwordInputPresenter());
    return view;
  }

  /**
   * BarcodeScanActivity receives a BarcodeManualInputPresenterImpl.
   */
  private app.barcode.BarcodeManualInputPresenterImpl barcodeScanPresenter() {
    return new app.barcode.BarcodeManualInputPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private nutrition.favorites.NutritionFavoritesListPresenter nutritionFavoritesPresenter() {
    return new nutrition.favorites.NutritionFavoritesListPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * PreferencesFragment gets PreferencesPresenterImpl, which needs only the common trio.
   */
  private preferences.PreferencesFragment injectPreferencesFragmentMembers(preferences.PreferencesFragment fragment) {
    preferences.PreferencesFragment_MembersInjector.injectInjectedPresenter(fragment, preferencesPresenter());
    return fragment;
  }

  private passwordreset.ResetPasswordFragment injectResetPasswordFragmentMembers(passwordreset.ResetPasswordFragment fragment) {
    passwordreset.ResetPasswordFragment_MembersInjector.injectInjectedPresenter(fragment, resetPasswordPresenter());
    return fragment;
  }

  /**
   * NutritionHistoryListView gets its own presenter per view, reading localeInfo and dataManager.
   */
  private app.nutrition.history.NutritionHistoryListPresenter nutritionHistoryListPresenter() {
    return new app.nutrition.history.NutritionHistoryListPresenter(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * MoreFragment gets MorePresenterImpl, which shares BadgeManager with MainPresenter.
   */
  private app.more.MoreFragment injectMoreFragmentMembers(app.more.MoreFragment fragment) {
    app.more.MoreFragment_MembersInjector.injectInjectedPresenter(fragment, morePresenter());
    return fragment;
  }

  private SearchInputView injectSearchInputViewMembers(SearchInputView view) {
    com.melmenex.myhealth.ui.widgets.search.SearchInputView_MembersInjector.injectInjectedPresenter(view, searchInputPresenter());
    return view;
  }

  private challenges.details.ChallengeDetailsPresenter challengeDetailsPresenter() {
    return new challenges.details.ChallengeDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.devices.view.NutritionLogPresenter nutritionLogPresenter() {
    return new app.devices.view.NutritionLogPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.challenges.ChallengesPresenter challengesPresenter() {
    return new app.challenges.ChallengesPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutrition.search.NutritionSearchPresenter nutritionSearchPresenter() {
    return new app.nutrition.search.NutritionSearchPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.macros.NutritionSummaryPresenter nutritionSummaryPresenter() {
    return new app.macros.NutritionSummaryPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.feedback.FeedbackDialog injectFeedbackDialogMembers(app.feedback.FeedbackDialog dialog) {
    app.feedback.FeedbackDialog_MembersInjector.injectInjectedPresenter(dialog, feedbackPresenter());
    return dialog;
  }

  private app.settings.SettingsFragment injectSettingsFragmentMembers(app.settings.SettingsFragment fragment) {
    app.settings.SettingsFragment_MembersInjector.injectInjectedPresenter(fragment, settingsPresenter());
    return fragment;
  }

  /**
   * OnboardingPresenter takes buildInfo between dataManager and localizer.
   */
  private com.melmenex.myhealth.ui.onboarding.OnboardingPresenter onboardingPresenter() {
    return new com.melmenex.myhealth.ui.onboarding.OnboardingPresenter(dataManager.get(), buildInfo.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Injects two fields: a new ErrorPresenter and a DeviceInfo from deviceInfo(). Each dialog
   * injection therefore builds a fresh DeviceInfo from the module's context.
   */
  private app.error.GenericErrorDialog injectGenericErrorDialogMembers(app.error.GenericErrorDialog dialog) {
    app.error.GenericErrorDialog_MembersInjector.injectInjectedPresenter(dialog, genericErrorPresenter());
    app.error.GenericErrorDialog_MembersInjector.injectInjectedAppTvGuide(dialog, deviceInfo());
    return dialog;
  }

  private todo.TodoDetailsFragment injectTodoDetailsFragmentMembers(todo.TodoDetailsFragment fragment) {
    todo.TodoDetailsFragment_MembersInjector.injectInjectedPresenter(fragment, todoDetailsPresenter());
    return fragment;
  }

  /**
   * PasswordInputView gets a PasswordInputPresenterImpl with only the common trio.
   */
  private passwordinput.PasswordInputPresenterImpl passwordInputPresenter() {
    return new passwordinput.PasswordInputPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * The DorreZa fragment's setter is injectPresenter rather than injectInjectedPresenter. The
   * MembersInjector method names vary per screen and must match the class being injected.
   */
  private app.dorreza.DorreZaFragment injectDorreZaFragmentMembers(app.dorreza.DorreZaFragment fragment) {
    app.dorreza.DorreZaFragment_MembersInjector.injectPresenter(fragment, dorreZaPresenter());
    return fragment;
  }

  private preferences.PreferencesPresenterImpl preferencesPresenter() {
    return new preferences.PreferencesPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private testresults.TestResultsFragment injectTestResultsFragmentMembers(testresults.TestResultsFragment fragment) {
    testresults.TestResultsFragment_MembersInjector.injectInjectedPresenter(fragment, testResultsPresenter());
    return fragment;
  }

  /**
   * Takes localeInfo after dataManager, like LoginPresenterImpl.
   */
  private passwordreset.ResetPasswordPresenterImpl resetPasswordPresenter() {
    return new passwordreset.ResetPasswordPresenterImpl(dataManager.get(), localeInfo.get(), localizer.get(), dispatcher.get());
  }

  /**
   * SharingFragment also uses injectPresenter. The sharing presenter has only the common trio.
   */
  private app.sharing.SharingFragment injectSharingFragmentMembers(app.sharing.SharingFragment fragment) {
    app.sharing.SharingFragment_MembersInjector.injectPresenter(fragment, sharingPresenter());
    return fragment;
  }

  private TextInputView injectTextInputViewMembers(TextInputView view) {
    com.melmenex.myhealth.ui.widgets.text.TextInputView_MembersInjector.injectInjectedPresenter(view, textInputPresenter());
    return view;
  }

  /**
   * SearchInputView is given an app.search.SearchPresenter built from the common trio.
   */
  private app.search.SearchPresenter searchInputPresenter() {
    return new app.search.SearchPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private home.HomeFragment injectHomeFragmentMembers(home.HomeFragment fragment) {
    home.HomeFragment_MembersInjector.injectInjectedPresenter(fragment, homePresenter());
    return fragment;
  }

  /**
   * MorePresenterImpl combines the shared BadgeManager with buildInfo, dataManager, localizer and
   * dispatcher.
   */
  private app.more.MorePresenterImpl morePresenter() {
    return new app.more.MorePresenterImpl(badgeManager.get(), buildInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private IncomingCallDialog injectIncomingCallDialogMembers(IncomingCallDialog dialog) {
    com.melmenex.myhealth.ui.video.incoming.IncomingCallDialog_MembersInjector.injectInjectedPresenter(dialog, incomingCallPresenter());
    return dialog;
  }

  /**
   * Each public inject method implements AppComponent. It forwards to its helper and discards the
   * returned instance, so callers see only the side effect on the object they passed.
   */
  @Override
  public void injectNutritionHistoryListView(NutritionHistoryListView view) {
    injectNutritionHistoryListViewMembers(view);
  }

  @Override
  public void injectAppointmentsFragment(appointments.AppointmentsFragment fragment) {
    injectAppointmentsFragmentMembers(fragment);
  }

  /**
   * Returns the scoped DataManager. The first call, if no screen was injected yet, builds the
   * whole data chain described in initialize.
   */
  @Override
  public DataManager getDataManager() {
    return dataManager.get();
  }

  @Override
  public void injectMealListView(MealListView view) {
    injectMealListViewMembers(view);
  }

  @Override
  public void injectNutritionFavoritesListView(NutritionFavoritesListView view) {
    injectNutritionFavoritesListViewMembers(view);
  }

  @Override
  public void injectChangePasswordFragment(app.password.ChangePasswordFragment fragment) {
    injectChangePasswordFragmentMembers(fragment);
  }

  /**
   * Returns the shared Clock that presenters and NotificationsManager receive.
   */
  @Override
  public Clock getClock() {
    return clock.get();
  }

  @Override
  public void injectPreferencesFragment(preferences.PreferencesFragment fragment) {
    injectPreferencesFragmentMembers(fragment);
  }

  @Override
  public void injectTodoDetailsFragment(todo.TodoDetailsFragment fragment) {
    injectTodoDetailsFragmentMembers(fragment);
  }

  @Override
  public void injectGenericErrorDialog(app.error.GenericErrorDialog dialog) {
    injectGenericErrorDialogMembers(dialog);
  }

  @Override
  public void injectHomeFragment(home.HomeFragment fragment) {
    injectHomeFragmentMembers(fragment);
  }

  @Override
  public void injectFeedbackDialog(app.feedback.FeedbackDialog dialog) {
    injectFeedbackDialogMembers(dialog);
  }

  @Override
  public void injectChallengeDetailsFragment(challenges.details.ChallengeDetailsFragment fragment) {
    injectChallengeDetailsFragmentMembers(fragment);
  }

  @Override
  public void injectNutritionDetailsFragment(app.nutrition.details.NutritionDetailsFragment fragment) {
    injectNutritionDetailsFragmentMembers(fragment);
  }

  /**
   * Same BuildInfo instance that ApiManagerImpl, AppDataManager and the presenters hold.
   */
  @Override
  public BuildInfo createBuildInfo() {
    return buildInfo.get();
  }

  @Override
  public void injectMealEditFragment(meal.edit.MealEditFragment fragment) {
    injectMealEditFragmentMembers(fragment);
  }

  @Override
  public void injectNutritionLogFragment(app.devices.view.NutritionLogFragment fragment) {
    injectNutritionLogFragmentMembers(fragment);
  }

  @Override
  public void injectIncomingCallDialog(IncomingCallDialog dialog) {
    injectIncomingCallDialogMembers(dialog);
  }

  /**
   * Returns the scoped Localizer shared by every presenter built here.
   */
  @Override
  public Localizer getLocalizer() {
    return localizer.get();
  }

  @Override
  public void injectVideoActivity(VideoActivity activity) {
    injectVideoActivityMembers(activity);
  }

  @Override
  public void injectMelmenexApp(MelmenexApp app) {
    injectMelmenexAppMembers(app);
  }

  @Override
  public void injectActionDetailFragment(app.actions.detail.ActionDetailFragment fragment) {
    injectActionDetailFragmentMembers(fragment);
  }

  @Override
  public void injectPasswordInputView(PasswordInputView view) {
    injectPasswordInputViewMembers(view);
  }

  @Override
  public void injectChallengesFragment(app.challenges.ChallengesFragment fragment) {
    injectChallengesFragmentMembers(fragment);
  }

  @Override
  public void injectDorreZaFragment(app.dorreza.DorreZaFragment fragment) {
    injectDorreZaFragmentMembers(fragment);
  }

  /**
   * Resolves only the module's CrashReporter, without building AppTricorder or the data chain.
   */
  @Override
  public CrashReporter getCrashReporter() {
    return crashReporter.get();
  }

  @Override
  public void injectMoreFragment(app.more.MoreFragment fragment) {
    injectMoreFragmentMembers(fragment);
  }

  @Override
  public void injectVideoActivity2(VideoActivity2 activity) {
    injectVideoActivity2Members(activity);
  }

  @Override
  public void injectOnboardingActivity(OnboardingActivity activity) {
    injectOnboardingActivityMembers(activity);
  }

  /**
   * The first call also builds AppTricorder, which pulls in the session repository, the
   * device info and the crash reporter.
   */
  @Override
  public AnalyticsTracker getAnalyticsTracker() {
    return analyticsTracker.get();
  }

  @Override
  public void injectActionValueDialog(actionvalue.ActionValueDialog dialog) {
    injectActionValueDialogMembers(dialog);
  }

  /**
   * Same SessionRepository that ApiManagerImpl and AppDataManager hold.
   */
  @Override
  public SessionRepository getSessionRepository() {
    return sessionRepository.get();
  }

  @Override
  public void injectJournalEditFragment(JournalEditFragment fragment) {
    injectJournalEditFragmentMembers(fragment);
  }

  @Override
  public void injectJournalFragment(journal.JournalFragment fragment) {
    injectJournalFragmentMembers(fragment);
  }

  @Override
  public void injectMainActivity(MainActivity activity) {
    injectMainActivityMembers(activity);
  }

  @Override
  public void injectBarcodeScanActivity(BarcodeScanActivity activity) {
    injectBarcodeScanActivityMembers(activity);
  }

  @Override
  public void injectActionCreateFragment(actioncreate.fragment.ActionCreateFragment fragment) {
    injectActionCreateFragmentMembers(fragment);
  }

  @Override
  public void injectNutritionSummaryFragment(app.macros.NutritionSummaryFragment fragment) {
    injectNutritionSummaryFragmentMembers(fragment);
  }

  @Override
  public void injectTextInputView(TextInputView view) {
    injectTextInputViewMembers(view);
  }

  @Override
  public void injectLandingActivity(LandingActivity activity) {
    injectLandingActivityMembers(activity);
  }

  @Override
  public void injectNutritionSearchFragment(app.nutrition.search.NutritionSearchFragment fragment) {
    injectNutritionSearchFragmentMembers(fragment);
  }

  @Override
  public void injectSearchInputView(SearchInputView view) {
    injectSearchInputViewMembers(view);
  }

  @Override
  public void injectNotificationsFragment(app.notifications.NotificationsFragment fragment) {
    injectNotificationsFragmentMembers(fragment);
  }

  @Override
  public void injectActionEditFragment(ui.actions.edit.ActionEditFragment fragment) {
    injectActionEditFragmentMembers(fragment);
  }

  @Override
  public void injectSharingFragment(app.sharing.SharingFragment fragment) {
    injectSharingFragmentMembers(fragment);
  }

  @Override
  public void injectMedicationsFragment(app.medications.MedicationsFragment fragment) {
    injectMedicationsFragmentMembers(fragment);
  }

  @Override
  public void injectActionCompletionDialog(app.actioncompletion.ActionCompletionDialog dialog) {
    injectActionCompletionDialogMembers(dialog);
  }

  @Override
  public void injectLoginFragment(login.LoginFragment fragment) {
    injectLoginFragmentMembers(fragment);
  }

  /**
   * MessengerService is the one non-UI object injected here. It receives the DataManager directly.
   */
  @Override
  public void injectMessengerService(MessengerService service) {
    injectMessengerServiceMembers(service);
  }

  @Override
  public void injectMessagesFragment(app.messages.MessagesFragment fragment) {
    injectMessagesFragmentMembers(fragment);
  }

  @Override
  public void injectResetPasswordFragment(passwordreset.ResetPasswordFragment fragment) {
    injectResetPasswordFragmentMembers(fragment);
  }

  @Override
  public void injectNutritionAddCustomFragment(nutrition.custom.NutritionAddCustomFragment fragment) {
    injectNutritionAddCustomFragmentMembers(fragment);
  }

  @Override
  public void injectSettingsFragment(app.settings.SettingsFragment fragment) {
    injectSettingsFragmentMembers(fragment);
  }

  @Override
  public void injectMealDetailsFragment(app.mealdetails.MealDetailsFragment fragment) {
    injectMealDetailsFragmentMembers(fragment);
  }

  @Override
  public void injectActionChartFragment(actionchart.ActionChartFragment fragment) {
    injectActionChartFragmentMembers(fragment);
  }

  @Override
  public void injectInterviewDialog(InterviewDialog dialog) {
    injectInterviewDialogMembers(dialog);
  }

  @Override
  public void injectTestResultsFragment(testresults.TestResultsFragment fragment) {
    injectTestResultsFragmentMembers(fragment);
  }

  @Override
  public void injectActionsFragment(actions.ActionsFragment fragment) {
    injectActionsFragmentMembers(fragment);
  }

  /**
   * Injects a new SelectPhotoPresenter and then the scoped FileManager under the field name
   * injectInjectedFileRoutines. The presenter already holds that same FileManager.
   */
  private onboarding.photo.SelectPhotoFragment injectSelectPhotoFragmentMembers(onboarding.photo.SelectPhotoFragment instance) {
    onboarding.photo.SelectPhotoFragment_MembersInjector.injectInjectedPresenter(instance, selectPhotoPresenter());
    onboarding.photo.SelectPhotoFragment_MembersInjector.injectInjectedFileRoutines(instance, fileManager.get());
    return instance;
  }

  @Override
  public void injectSelectPhotoFragment(onboarding.photo.SelectPhotoFragment instance) {
    injectSelectPhotoFragmentMembers(instance);
  }

  /**
   * ManageDorreZaFragment gets a presenter that takes chartInfoManager between localizer and
   * dispatcher.
   */
  private dorreza.manage.ManageDorreZaFragment injectManageDorreZaFragmentMembers(dorreza.manage.ManageDorreZaFragment instance) {
    dorreza.manage.ManageDorreZaFragment_MembersInjector.injectInjectedPresenter(instance, manageDorreZaPresenterImpl());
    return instance;
  }

  @Override
  public void injectManageDorreZaFragment(dorreza.manage.ManageDorreZaFragment instance) {
    injectManageDorreZaFragmentMembers(instance);
  }

  private app.verify.VerifyEmailFragment injectVerifyEmailFragmentMembers(app.verify.VerifyEmailFragment instance) {
    app.verify.VerifyEmailFragment_MembersInjector.injectInjectedPresenter(instance, verifyEmailPresenter());
    return instance;
  }

  @Override
  public void injectVerifyEmailFragment(app.verify.VerifyEmailFragment instance) {
    injectVerifyEmailFragmentMembers(instance);
  }

  /**
   * FormView2 gets FormPresenterImpl, built from clock, data, localizer and dispatcher.
   */
  private app.form.FormView2 injectFormView2Members(app.form.FormView2 instance) {
    app.form.FormView2_MembersInjector.injectInjectedPresenter(instance, formPresenterImpl());
    return instance;
  }

  @Override
  public void injectFormView2(app.form.FormView2 instance) {
    injectFormView2Members(instance);
  }

  private aboutme.AboutMeFragment injectAboutMeFragmentMembers(aboutme.AboutMeFragment instance) {
    aboutme.AboutMeFragment_MembersInjector.injectInjectedPresenter(instance, aboutMePresenter());
    return instance;
  }

  @Override
  public void injectAboutMeFragment(aboutme.AboutMeFragment instance) {
    injectAboutMeFragmentMembers(instance);
  }

  private join.JoinFragment injectJoinFragmentMembers(join.JoinFragment instance) {
    join.JoinFragment_MembersInjector.injectInjectedPresenter(instance, joinPresenter());
    return instance;
  }

  @Override
  public void injectJoinFragment(join.JoinFragment instance) {
    injectJoinFragmentMembers(instance);
  }

  /**
   * CarePlanDetailsFragment gets its presenter from carePlanDetailsPresenter(), which needs locale
   * and clock.
   */
  private app.synodor.details.CarePlanDetailsFragment injectCarePlanDetailsFragmentMembers(app.synodor.details.CarePlanDetailsFragment instance) {
    app.synodor.details.CarePlanDetailsFragment_MembersInjector.injectInjectedPresenter(instance, carePlanDetailsPresenter());
    return instance;
  }

  @Override
  public void injectCarePlanDetailsFragment(app.synodor.details.CarePlanDetailsFragment instance) {
    injectCarePlanDetailsFragmentMembers(instance);
  }

  private app.synodor.SynoDorFragment injectSynoDorFragmentMembers(app.synodor.SynoDorFragment instance) {
    app.synodor.SynoDorFragment_MembersInjector.injectInjectedPresenter(instance, synoDorPresenter());
    return instance;
  }

  @Override
  public void injectSynoDorFragment(app.synodor.SynoDorFragment instance) {
    injectSynoDorFragmentMembers(instance);
  }

  /**
   * The navigation-edit screen shares the scoped BadgeManager through MainNavigationEditPresenter.
   */
  private app.navigation.edit.NavigationEditFragment injectNavigationEditFragmentMembers(app.navigation.edit.NavigationEditFragment instance) {
    app.navigation.edit.NavigationEditFragment_MembersInjector.injectInjectedPresenter(instance, mainNavigationEditPresenter());
    return instance;
  }

  @Override
  public void injectNavigationEditFragment(app.navigation.edit.NavigationEditFragment instance) {
    injectNavigationEditFragmentMembers(instance);
  }

  /**
   * ConnectDeviceFragment's presenter reads buildInfo and the feature gate.
   */
  private app.wizard.model.ConnectDeviceFragment injectConnectDeviceFragmentMembers(app.wizard.model.ConnectDeviceFragment instance) {
    app.wizard.model.ConnectDeviceFragment_MembersInjector.injectInjectedPresenter(instance, connectDevicePresenter());
    return instance;
  }

  @Override
  public void injectConnectDeviceFragment(app.wizard.model.ConnectDeviceFragment instance) {
    injectConnectDeviceFragmentMembers(instance);
  }

  private devices.oauth.OAuthTypeFragment injectOAuthTypeFragmentMembers(devices.oauth.OAuthTypeFragment instance) {
    devices.oauth.OAuthTypeFragment_MembersInjector.injectInjectedPresenter(instance, oauthTypePresenter());
    return instance;
  }

  @Override
  public void injectOAuthTypeFragment(devices.oauth.OAuthTypeFragment instance) {
    injectOAuthTypeFragmentMembers(instance);
  }

  private app.ui.mealplan.MealPlanDetailsFragment injectMealPlanDetailsFragmentMembers(app.ui.mealplan.MealPlanDetailsFragment instance) {
    app.ui.mealplan.MealPlanDetailsFragment_MembersInjector.injectInjectedPresenter(instance, mealPlanDetailsPresenterImpl());
    return instance;
  }

  @Override
  public void injectMealPlanDetailsFragment(app.ui.mealplan.MealPlanDetailsFragment instance) {
    injectMealPlanDetailsFragmentMembers(instance);
  }

  private app.nutrition.mealplanedit.MealPlanEditFragment injectMealPlanEditFragmentMembers(app.nutrition.mealplanedit.MealPlanEditFragment instance) {
    app.nutrition.mealplanedit.MealPlanEditFragment_MembersInjector.injectInjectedPresenter(instance, mealPlanEditPresenterImpl());
    return instance;
  }

  @Override
  public void injectMealPlanEditFragment(app.nutrition.mealplanedit.MealPlanEditFragment instance) {
    injectMealPlanEditFragmentMembers(instance);
  }

  private app.medications.details.MedicationDetailsFragment injectMedicationDetailsFragmentMembers(app.medications.details.MedicationDetailsFragment instance) {
    app.medications.details.MedicationDetailsFragment_MembersInjector.injectInjectedPresenter(instance, medicationDetailsPresenter());
    return instance;
  }

  @Override
  public void injectMedicationDetailsFragment(app.medications.details.MedicationDetailsFragment instance) {
    injectMedicationDetailsFragmentMembers(instance);
  }

  /**
   * Like the select-photo helper, this sets the presenter first and then the FileManager. Both
   * reads hit the same scoped provider, so the two fields hold one FileManager.
   */
  private app.medications.edit.MedicationEditFragment injectMedicationEditFragmentMembers(app.medications.edit.MedicationEditFragment instance) {
    app.medications.edit.MedicationEditFragment_MembersInjector.injectInjectedPresenter(instance, medicationEditPresenter());
    app.medications.edit.MedicationEditFragment_MembersInjector.injectInjectedFileRoutines(instance, fileManager.get());
    return instance;
  }

  @Override
  public void injectMedicationEditFragment(app.medications.edit.MedicationEditFragment instance) {
    injectMedicationEditFragmentMembers(instance);
  }

  /**
   * DevicesFragment gets DevicesPresenterImpl, which reads the feature gate, locale and clock.
   */
  private app.devices.DevicesFragment injectDevicesFragmentMembers(app.devices.DevicesFragment instance) {
    app.devices.DevicesFragment_MembersInjector.injectInjectedPresenter(instance, devicesPresenterImpl());
    return instance;
  }

  @Override
  public void injectDevicesFragment(app.devices.DevicesFragment instance) {
    injectDevicesFragmentMembers(instance);
  }

  private accounts.switcher.SwitchAccountFragment injectSwitchAccountFragmentMembers(accounts.switcher.SwitchAccountFragment instance) {
    accounts.switcher.SwitchAccountFragment_MembersInjector.injectInjectedPresenter(instance, switchAccountPresenter());
    return instance;
  }

  @Override
  public void injectSwitchAccountFragment(accounts.switcher.SwitchAccountFragment instance) {
    injectSwitchAccountFragmentMembers(instance);
  }

  /**
   * LandingFragment uses LandingFragmentPresenter, not the LandingActivityPresenter given to
   * LandingActivity.
   */
  private app.landing.LandingFragment injectLandingFragmentMembers(app.landing.LandingFragment instance) {
    app.landing.LandingFragment_MembersInjector.injectInjectedPresenter(instance, landingFragmentPresenter());
    return instance;
  }

  @Override
  public void injectLandingFragment(app.landing.LandingFragment instance) {
    injectLandingFragmentMembers(instance);
  }

  /**
   * About-me editing injects a presenter and the FileManager, the same two-field pattern as
   * medication editing and photo selection.
   */
  private aboutme.edit.AboutMeEditFragment injectAboutMeEditFragmentMembers(aboutme.edit.AboutMeEditFragment instance) {
    aboutme.edit.AboutMeEditFragment_MembersInjector.injectInjectedPresenter(instance, aboutMeEditPresenter());
    aboutme.edit.AboutMeEditFragment_MembersInjector.injectInjectedFileRoutines(instance, fileManager.get());
    return instance;
  }

  @Override
  public void injectAboutMeEditFragment(aboutme.edit.AboutMeEditFragment instance) {
    injectAboutMeEditFragmentMembers(instance);
  }

  private app.onboarding.tracking.ConfigureTrackingFragment injectConfigureTrackingFragmentMembers(app.onboarding.tracking.ConfigureTrackingFragment instance) {
    app.onboarding.tracking.ConfigureTrackingFragment_MembersInjector.injectInjectedPresenter(instance, configureTrackingPresenter());
    return instance;
  }

  @Override
  public void injectConfigureTrackingFragment(app.onboarding.tracking.ConfigureTrackingFragment instance) {
    injectConfigureTrackingFragmentMembers(instance);
  }

  /**
   * HelpCenterFragment uses injectPresenter. Its presenter takes userSettings after dataManager.
   */
  private helpcenter.HelpCenterFragment injectHelpCenterFragmentMembers(helpcenter.HelpCenterFragment instance) {
    helpcenter.HelpCenterFragment_MembersInjector.injectPresenter(instance, helpCenterPresenter());
    return instance;
  }

  @Override
  public void injectHelpCenterFragment(helpcenter.HelpCenterFragment instance) {
    injectHelpCenterFragmentMembers(instance);
  }

  private nutrition.goal.NutritionGoalDialog injectNutritionGoalDialogMembers(nutrition.goal.NutritionGoalDialog instance) {
    nutrition.goal.NutritionGoalDialog_MembersInjector.injectInjectedPresenter(instance, nutritionGoalPresenter());
    return instance;
  }

  @Override
  public void injectNutritionGoalDialog(nutrition.goal.NutritionGoalDialog instance) {
    injectNutritionGoalDialogMembers(instance);
  }

  private notifications.EmailNotificationPreferencesLayout injectEmailNotificationPreferencesLayoutMembers(notifications.EmailNotificationPreferencesLayout instance) {
    notifications.EmailNotificationPreferencesLayout_MembersInjector.injectInjectedPresenter(instance, notificationPreferencesPresenter());
    return instance;
  }

  @Override
  public void injectEmailNotificationPreferencesLayout(notifications.EmailNotificationPreferencesLayout instance) {
    injectEmailNotificationPreferencesLayoutMembers(instance);
  }

  private locationpermission.LocationPermissionFragment injectLocationPermissionFragmentMembers(locationpermission.LocationPermissionFragment instance) {
    locationpermission.LocationPermissionFragment_MembersInjector.injectInjectedPresenter(instance, locationPermissionPresenterImpl());
    return instance;
  }

  @Override
  public void injectLocationPermissionFragment(locationpermission.LocationPermissionFragment instance) {
    injectLocationPermissionFragmentMembers(instance);
  }

  private learning.LearningFragment injectLearningFragmentMembers(learning.LearningFragment instance) {
    learning.LearningFragment_MembersInjector.injectPresenter(instance, learningPresenter());
    return instance;
  }

  @Override
  public void injectLearningFragment(learning.LearningFragment instance) {
    injectLearningFragmentMembers(instance);
  }

  private medications.history.MedicationHistoryFragment injectMedicationHistoryFragmentMembers(medications.history.MedicationHistoryFragment instance) {
    medications.history.MedicationHistoryFragment_MembersInjector.injectInjectedPresenter(instance, medicationHistoryPresenter());
    return instance;
  }

  @Override
  public void injectMedicationHistoryFragment(medications.history.MedicationHistoryFragment instance) {
    injectMedicationHistoryFragmentMembers(instance);
  }

  /**
   * LorraDorFragment's presenter takes chartInfoManager first, so it shares chart information with
   * the DorreZa screens.
   */
  private lorrador.LorraDorFragment injectLorraDorFragmentMembers(lorrador.LorraDorFragment instance) {
    lorrador.LorraDorFragment_MembersInjector.injectInjectedPresenter(instance, lorraDorPresenterImpl());
    return instance;
  }

  @Override
  public void injectLorraDorFragment(lorrador.LorraDorFragment instance) {
    injectLorraDorFragmentMembers(instance);
  }

  private mivira.MiviRaFragment injectMiviRaFragmentMembers(mivira.MiviRaFragment instance) {
    mivira.MiviRaFragment_MembersInjector.injectInjectedPresenter(instance, miviRaPresenterImpl());
    return instance;
  }

  @Override
  public void injectMiviRaFragment(mivira.MiviRaFragment instance) {
    injectMiviRaFragmentMembers(instance);
  }

  private app.surveys.SurveysFragment injectSurveysFragmentMembers(app.surveys.SurveysFragment instance) {
    app.surveys.SurveysFragment_MembersInjector.injectInjectedPresenter(instance, surveysPresenterImpl());
    return instance;
  }

  @Override
  public void injectSurveysFragment(app.surveys.SurveysFragment instance) {
    injectSurveysFragmentMembers(instance);
  }

  private app.belrebex.SetBelreBexDialog injectSetBelreBexDialogMembers(app.belrebex.SetBelreBexDialog instance) {
    app.belrebex.SetBelreBexDialog_MembersInjector.injectInjectedPresenter(instance, setBelreBexPresenter());
    return instance;
  }

  @Override
  public void injectSetBelreBexDialog(app.belrebex.SetBelreBexDialog instance) {
    injectSetBelreBexDialogMembers(instance);
  }

  /**
   * AddHealthRecordDialog's presenter also starts with chartInfoManager.
   */
  private app.dorreza.addhealthrecord.AddHealthRecordDialog injectAddHealthRecordDialogMembers(app.dorreza.addhealthrecord.AddHealthRecordDialog instance) {
    app.dorreza.addhealthrecord.AddHealthRecordDialog_MembersInjector.injectInjectedPresenter(instance, addHealthRecordPresenter());
    return instance;
  }

  @Override
  public void injectAddHealthRecordDialog(app.dorreza.addhealthrecord.AddHealthRecordDialog instance) {
    injectAddHealthRecordDialogMembers(instance);
  }

  private prinedex.PrineDexFragment injectPrineDexFragmentMembers(prinedex.PrineDexFragment instance) {
    prinedex.PrineDexFragment_MembersInjector.injectInjectedPresenter(instance, prineDexPresenter());
    return instance;
  }

  @Override
  public void injectPrineDexFragment(prinedex.PrineDexFragment instance) {
    injectPrineDexFragmentMembers(instance);
  }

  private app.conversations.ConversationsFragment injectConversationsFragmentMembers(app.conversations.ConversationsFragment instance) {
    app.conversations.ConversationsFragment_MembersInjector.injectInjectedPresenter(instance, conversationsPresenterImpl());
    return instance;
  }

  @Override
  public void injectConversationsFragment(app.conversations.ConversationsFragment instance) {
    injectConversationsFragmentMembers(instance);
  }

  private actions.all.ActionAllFragment injectActionAllFragmentMembers(actions.all.ActionAllFragment instance) {
    actions.all.ActionAllFragment_MembersInjector.injectInjectedPresenter(instance, actionsAllPresenter());
    return instance;
  }

  @Override
  public void injectActionAllFragment(actions.all.ActionAllFragment instance) {
    injectActionAllFragmentMembers(instance);
  }

  private appointment.details.AppointmentDetailsFragment injectAppointmentDetailsFragmentMembers(appointment.details.AppointmentDetailsFragment instance) {
    appointment.details.AppointmentDetailsFragment_MembersInjector.injectInjectedPresenter(instance, appointmentDetailsPresenter());
    return instance;
  }

  @Override
  public void injectAppointmentDetailsFragment(appointment.details.AppointmentDetailsFragment instance) {
    injectAppointmentDetailsFragmentMembers(instance);
  }

  /**
   * ChartDetailsFragment and ChartHistoryFragment both get presenters over the shared
   * ChartInfoManager.
   */
  private app.dorreza.details.ChartDetailsFragment injectChartDetailsFragmentMembers(app.dorreza.details.ChartDetailsFragment instance) {
    app.dorreza.details.ChartDetailsFragment_MembersInjector.injectInjectedPresenter(instance, chartDetailsPresenter());
    return instance;
  }

  @Override
  public void injectChartDetailsFragment(app.dorreza.details.ChartDetailsFragment instance) {
    injectChartDetailsFragmentMembers(instance);
  }

  private chart.history.ChartHistoryFragment injectChartHistoryFragmentMembers(chart.history.ChartHistoryFragment instance) {
    chart.history.ChartHistoryFragment_MembersInjector.injectInjectedPresenter(instance, chartHistoryPresenter());
    return instance;
  }

  @Override
  public void injectChartHistoryFragment(chart.history.ChartHistoryFragment instance) {
    injectChartHistoryFragmentMembers(instance);
  }

  private app.todos.TodosFragment injectTodosFragmentMembers(app.todos.TodosFragment instance) {
    app.todos.TodosFragment_MembersInjector.injectInjectedPresenter(instance, todosPresenter());
    return instance;
  }

  @Override
  public void injectTodosFragment(app.todos.TodosFragment instance) {
    injectTodosFragmentMembers(instance);
  }

  private app.contacts.ContactsFragment injectContactsFragmentMembers(app.contacts.ContactsFragment instance) {
    app.contacts.ContactsFragment_MembersInjector.injectInjectedPresenter(instance, contactsPresenter());
    return instance;
  }

  @Override
  public void injectContactsFragment(app.contacts.ContactsFragment instance) {
    injectContactsFragmentMembers(instance);
  }

  private app.chart2.ChartView injectChartViewMembers(app.chart2.ChartView instance) {
    app.chart2.ChartView_MembersInjector.injectInjectedPresenter(instance, chartPresenter());
    return instance;
  }

  @Override
  public void injectChartView(app.chart2.ChartView instance) {
    injectChartViewMembers(instance);
  }

  private app.homefeed2.HomeFeedEditFragment injectHomeFeedEditFragmentMembers(app.homefeed2.HomeFeedEditFragment instance) {
    app.homefeed2.HomeFeedEditFragment_MembersInjector.injectInjectedPresenter(instance, homeFeedEditPresenterImpl());
    return instance;
  }

  @Override
  public void injectHomeFeedEditFragment(app.homefeed2.HomeFeedEditFragment instance) {
    injectHomeFeedEditFragmentMembers(instance);
  }

  private app.add.AddFragment injectAddFragmentMembers(app.add.AddFragment instance) {
    app.add.AddFragment_MembersInjector.injectInjectedPresenter(instance, addPresenterImpl());
    return instance;
  }

  @Override
  public void injectAddFragment(app.add.AddFragment instance) {
    injectAddFragmentMembers(instance);
  }

  private app.medication.take.MedicationTakeDialog injectMedicationTakeDialogMembers(app.medication.take.MedicationTakeDialog instance) {
    app.medication.take.MedicationTakeDialog_MembersInjector.injectInjectedPresenter(instance, medicationTakePresenter());
    return instance;
  }

  @Override
  public void injectMedicationTakeDialog(app.medication.take.MedicationTakeDialog instance) {
    injectMedicationTakeDialogMembers(instance);
  }

  /**
   * SelectPhotoPresenter takes fileManager between dataManager and localizer.
   */
  private onboarding.photo.SelectPhotoPresenter selectPhotoPresenter() {
    return new onboarding.photo.SelectPhotoPresenter(dataManager.get(), fileManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Argument order here is data, localizer, chartInfoManager, dispatcher, unlike the other chart
   * presenters, which put chartInfoManager first.
   */
  private dorreza.manage.ManageDorreZaPresenterImpl manageDorreZaPresenterImpl() {
    return new dorreza.manage.ManageDorreZaPresenterImpl(dataManager.get(), localizer.get(), chartInfoManager.get(), dispatcher.get());
  }

  private app.form.FormPresenterImpl formPresenterImpl() {
    return new app.form.FormPresenterImpl(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * AboutMePresenter reads the feature gate, locale and clock in addition to data.
   */
  private aboutme.AboutMePresenter aboutMePresenter() {
    return new aboutme.AboutMePresenter(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * JoinPresenter takes buildInfo and localeInfo after dataManager.
   */
  private join.JoinPresenter joinPresenter() {
    return new join.JoinPresenter(dataManager.get(), buildInfo.get(), localeInfo.get(), localizer.get(), dispatcher.get());
  }

  private app.synodor.details.CarePlanDetailsPresenter carePlanDetailsPresenter() {
    return new app.synodor.details.CarePlanDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.synodor.SynoDorPresenter synoDorPresenter() {
    return new app.synodor.SynoDorPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.navigation.edit.MainNavigationEditPresenter mainNavigationEditPresenter() {
    return new app.navigation.edit.MainNavigationEditPresenter(badgeManager.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * ConnectDevicePresenter takes buildInfo and userSettings before the common trio.
   */
  private app.wizard.model.ConnectDevicePresenter connectDevicePresenter() {
    return new app.wizard.model.ConnectDevicePresenter(buildInfo.get(), userSettings.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private devices.oauth.OauthTypePresenter oauthTypePresenter() {
    return new devices.oauth.OauthTypePresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.ui.mealplan.MealPlanDetailsPresenterImpl mealPlanDetailsPresenterImpl() {
    return new app.ui.mealplan.MealPlanDetailsPresenterImpl(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.nutrition.mealplanedit.MealPlanEditPresenterImpl mealPlanEditPresenterImpl() {
    return new app.nutrition.mealplanedit.MealPlanEditPresenterImpl(localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.medications.details.MedicationDetailsPresenter medicationDetailsPresenter() {
    return new app.medications.details.MedicationDetailsPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * MedicationEditPresenter takes fileManager first, the same object its fragment receives
   * separately.
   */
  private app.medications.edit.MedicationEditPresenter medicationEditPresenter() {
    return new app.medications.edit.MedicationEditPresenter(fileManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.devices.DevicesPresenterImpl devicesPresenterImpl() {
    return new app.devices.DevicesPresenterImpl(userSettings.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private accounts.switcher.SwitchAccountPresenter switchAccountPresenter() {
    return new accounts.switcher.SwitchAccountPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.landing.LandingFragmentPresenter landingFragmentPresenter() {
    return new app.landing.LandingFragmentPresenter(dataManager.get(), buildInfo.get(), localizer.get(), dispatcher.get());
  }

  private aboutme.edit.AboutMeEditPresenter aboutMeEditPresenter() {
    return new aboutme.edit.AboutMeEditPresenter(fileManager.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.onboarding.tracking.ConfigureTrackingPresenter configureTrackingPresenter() {
    return new app.onboarding.tracking.ConfigureTrackingPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * HelpCenterPresenter takes userSettings between dataManager and localizer.
   */
  private helpcenter.HelpCenterPresenter helpCenterPresenter() {
    return new helpcenter.HelpCenterPresenter(dataManager.get(), userSettings.get(), localizer.get(), dispatcher.get());
  }

  private nutrition.goal.NutritionGoalPresenter nutritionGoalPresenter() {
    return new nutrition.goal.NutritionGoalPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private notifications.NotificationPreferencesPresenter notificationPreferencesPresenter() {
    return new notifications.NotificationPreferencesPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private locationpermission.LocationPermissionPresenterImpl locationPermissionPresenterImpl() {
    return new locationpermission.LocationPermissionPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private learning.LearningPresenter learningPresenter() {
    return new learning.LearningPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private medications.history.MedicationHistoryPresenter medicationHistoryPresenter() {
    return new medications.history.MedicationHistoryPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private lorrador.LorraDorPresenterImpl lorraDorPresenterImpl() {
    return new lorrador.LorraDorPresenterImpl(chartInfoManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private mivira.MiviRaPresenterImpl miviRaPresenterImpl() {
    return new mivira.MiviRaPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.surveys.SurveysPresenterImpl surveysPresenterImpl() {
    return new app.surveys.SurveysPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.belrebex.SetBelreBexPresenter setBelreBexPresenter() {
    return new app.belrebex.SetBelreBexPresenter(clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.dorreza.addhealthrecord.AddHealthRecordPresenter addHealthRecordPresenter() {
    return new app.dorreza.addhealthrecord.AddHealthRecordPresenter(chartInfoManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private prinedex.PrineDexPresenter prineDexPresenter() {
    return new prinedex.PrineDexPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * ConversationsPresenterImpl has seven inputs. It reads the feature gate and build, clock and
   * locale data along with the common trio.
   */
  private app.conversations.ConversationsPresenterImpl conversationsPresenterImpl() {
    return new app.conversations.ConversationsPresenterImpl(dataManager.get(), buildInfo.get(), clock.get(), localeInfo.get(), userSettings.get(), localizer.get(), dispatcher.get());
  }

  private actions.all.ActionsAllPresenter actionsAllPresenter() {
    return new actions.all.ActionsAllPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private appointment.details.AppointmentDetailsPresenter appointmentDetailsPresenter() {
    return new appointment.details.AppointmentDetailsPresenter(clock.get(), localeInfo.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.dorreza.details.ChartDetailsPresenter chartDetailsPresenter() {
    return new app.dorreza.details.ChartDetailsPresenter(chartInfoManager.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private chart.history.ChartHistoryPresenter chartHistoryPresenter() {
    return new chart.history.ChartHistoryPresenter(chartInfoManager.get(), localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.todos.TodosPresenter todosPresenter() {
    return new app.todos.TodosPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.contacts.ContactsPresenter contactsPresenter() {
    return new app.contacts.ContactsPresenter(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.chart2.ChartPresenter chartPresenter() {
    return new app.chart2.ChartPresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.homefeed2.HomeFeedEditPresenterImpl homeFeedEditPresenterImpl() {
    return new app.homefeed2.HomeFeedEditPresenterImpl(dataManager.get(), localizer.get(), dispatcher.get());
  }

  private app.add.AddPresenterImpl addPresenterImpl() {
    return new app.add.AddPresenterImpl(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * The last presenter factory. Like the others, it builds a fresh MedicationTakePresenter over
   * shared singletons on each call.
   */
  private app.medication.take.MedicationTakePresenter medicationTakePresenter() {
    return new app.medication.take.MedicationTakePresenter(localeInfo.get(), clock.get(), dataManager.get(), localizer.get(), dispatcher.get());
  }

  /**
   * Private, so only Builder.build can create a component. initialize runs before the constructor
   * returns, which makes every provider field non-null before any method can be called.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  /**
   * Collects the one required module before build. A Builder can call build more than once.
   */
  public static final class Builder {
    /**
     * Null until appModule() is called. build checks it.
     */
    private AppModule appModule;

    public AppComponent build() {
      // appModule is the only required input. Building without calling appModule() fails here, rather
      // than with a null deep inside a factory.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each build creates a new component with its own DoubleCheck providers. Two components
      // share the module object but not the singletons cached by those providers.
      return new AppComponentImpl(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null module, so a null never
     * reaches build. A second call replaces the earlier module.
     */
    public Builder appModule(AppModule module) {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Private, so builder() is the way to obtain a Builder.
     */
    private Builder() {
    }
  }
}
