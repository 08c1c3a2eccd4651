/*
 * Shows the More screen: a header, logo, disclaimer, version line and a list of section rows, all
 * filled in by a presenter through the MoreView methods. The presenter is injected in onCreate and
 * handed to a NavigationStore. It is attached in onResume and detached in onPause, and between
 * those calls two local broadcast receivers forward notification and navigation-change events to
 * it. Row taps and navigator requests end in a show method, which swaps in a new screen fragment
 * on the host activity. Each view accessor looks up its widget on demand and yields null until the
 * layout exists, so setters called early do nothing.
 */
package app.more

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import aboutme.AboutMeFragment
import actions.ActionsFragment
import appointments.AppointmentsFragment
import app.synodor.SynoDorFragment
import app.challenges.ChallengesFragment
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.landing.LandingActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import app.devices.DevicesFragment
import app.dorreza.DorreZaFragment
import helpcenter.HelpCenterFragment
import javax.inject.Inject
import journal.JournalFragment
import learning.LearningFragment
import app.medications.MedicationsFragment
import app.conversations.ConversationsFragment
import app.moresection.MoreSection
import app.moresection.MoreSectionView
import navigation.NavigationStore
import navigation.Navigator.NavigationRequest
import navigation.Navigator.NavigationTarget
import app.notifications.NotificationsFragment
import app.devices.view.NutritionLogFragment
import app.settings.SettingsFragment
import app.surveys.SurveysFragment
import testresults.TestResultsFragment
import app.todos.TodosFragment

class MoreFragment : ImagePickerFragment(), MoreView { 
  
  // Variables -------------------------------------------------------------------------------------
  
  /** Used to read the current configured navigation settings. */
  private var navigationRepository : NavigationStore? = null
  
  /** Injected presenter for this view. */
  @Inject
  lateinit var injectedPresenter : MorePresenterImpl
  
  /**
   * Backs isBottomNavAllowed; starts false and changes only through setBottomNavAllowed.
   */
  private var headerVisible2 : Boolean = false
  
  /** The [BroadcastReceiver] used to listen for notifications received. */
  private val notificationReceiver = object : BroadcastReceiver() {
    // Runs only while registered, between onResume and onPause; with no presenter yet injected the
    // event is dropped.
    override fun onReceive(context : Context?, intent : Intent) {
      presenter?.onNotificationReceived()
    }
  }
  
  /** The [BroadcastReceiver] used to listen for navigation changes. */
  private val navigationReceiver = object : BroadcastReceiver() {
    // Has the same lifetime as the notification receiver and forwards to onNavigationChanged
    // instead.
    override fun onReceive(context : Context?, intent : Intent) {
      presenter?.onNavigationChanged()
    }
  }
  
  // Accessors -------------------------------------------------------------------------------------
  
  /** Returns the presenter once it has been injected, otherwise null. */
  private val presenter : MorePresenter?
    get() = if (::injectedPresenter.isInitialized) injectedPresenter else null
  
  /** Returns the disclaimer view. */
  private val disclaimerView : BetterTextView?
    get() {
      // view is null before onCreateView and after the view is destroyed, and the safe cast yields
      // null for a widget of another type; either way the caller gets null.
      return try {
        view?.findViewById<View>(R.id.moreFragmentDisclaimer) as? BetterTextView
      } catch (e : ClassCastException) {
        null
      }
    }
  
  /** Returns the logo view. */
  private val logoView : ImageView?
    get() {
      return try {
        view?.findViewById<View>(R.id.moreFragmentLogo) as? ImageView
      } catch (e : ClassCastException) {
        null
      }
    }
  
  /** Returns the sections layout view. */
  private val sectionsLayout : LinearLayout?
    get() {
      return try {
        view?.findViewById<View>(R.id.moreFragmentSections) as? LinearLayout
      } catch (e : ClassCastException) {
        null
      }
    }
  
  /** Returns the version view. */
  private val versionView : BetterTextView?
    get() {
      return try {
        view?.findViewById<View>(R.id.moreFragmentVersion) as? BetterTextView
      } catch (e : ClassCastException) {
        null
      }
    }
  
  // Public functions ------------------------------------------------------------------------------
  
  override val headerView: HeaderView? get() {
    // Overrides an inherited property and follows the same null rules as the private view
    // accessors.
    return try {
      view?.findViewById<View>(R.id.moreFragmentHeader) as? HeaderView
    } catch (e : ClassCastException) {
      null
    }
  }

  override val isBottomNavAllowed : Boolean get() {
    return headerVisible2
  }
  
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    
    // Injection must come first, because the NavigationStore below reads injectedPresenter, and
    // reading an unset lateinit property throws. With no host activity neither step runs and
    // presenter stays null.
    hostActivity?.apply {
      di.injectMoreFragment(this@MoreFragment)
      navigationRepository = NavigationStore(this, injectedPresenter)
    }
  }

  override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.more_fragment, container, false)
  }
  
  override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    
    hostActivity?.apply {
      // Skipped when there is no host activity or the layout has no HeaderView.
      this@MoreFragment.headerView?.bind(this)
    }
  }
  
  override fun setBottomNavAllowed(allowed : Boolean) {
    headerVisible2 = allowed
  }
  
  override fun onNavigatorRequest(request : NavigationRequest) {
    // A request that containsRequest reports is dropped entirely, and the superclass call is
    // skipped too.
    if (containsRequest(request)) return
    
    super.onNavigatorRequest(request)
    
    // Only the listed targets open a screen here. AddDevice and ConnectedDevices share the devices
    // screen, and any other target gets only the superclass handling.
    when (request.target) {
      NavigationTarget.Actions       -> showActions()
      NavigationTarget.Appointments  -> showAppointments()
      NavigationTarget.AddDevice,
      NavigationTarget.ConnectedDevices -> showConnectedDevices()
      NavigationTarget.Challenges    -> showChallenges()
      NavigationTarget.Journal       -> showJournal()
      NavigationTarget.Learning      -> showLearning()
      NavigationTarget.Medications   -> showMedications()
      NavigationTarget.Nutrition     -> showNutrition()
      NavigationTarget.TestResults   -> showTestResults()
      NavigationTarget.Todos         -> showTodos()
      else -> {}
    }
  }
  
  override fun onResume() {
    super.onResume()
    
    // Attach comes before receiver registration and detach after unregistration, so a broadcast
    // never reaches a presenter that has no view.
    presenter?.attach(this)
    
    hostActivity?.apply {
      val localBroadcastManager = LocalBroadcastManager.getInstance(this)
      
      // These action strings must match the ones the senders use; LocalBroadcastManager only
      // delivers broadcasts sent within this app process.
      localBroadcastManager.registerReceiver(notificationReceiver, IntentFilter("NotificationReceived"))
      localBroadcastManager.registerReceiver(navigationReceiver, IntentFilter("NavigationChanged"))
    }
  }
  
  override fun onPause() {
    super.onPause()
    
    hostActivity?.apply {
      val localBroadcastManager = LocalBroadcastManager.getInstance(this)
      
      // Each onPause unregisters what the matching onResume registered, so a pause and resume
      // cycle never registers a receiver twice.
      localBroadcastManager.unregisterReceiver(notificationReceiver)
      localBroadcastManager.unregisterReceiver(navigationReceiver)
    }
    
    presenter?.detach()
  }
  
  override fun setDisclaimer(disclaimer : String?) {
    // A null disclaimer is passed on unchanged to setTextOrRender.
    disclaimerView?.also{
      it.setTextOrRender(disclaimer)
    }
  }
  
  override fun setLogoUrl(url : String) {
    logoView?.also {
      it.loadImage(url)
    }
  }
  
  override fun setLogoResource(id : Int) {
    logoView?.setImageResource(id)
  }
  
  override fun setVersion(version : String) {
    versionView?.text = version
  }

  override fun setSections(sections : List<MoreSection>) {
    // The host activity is the context for each row; without it, or without the sections layout,
    // the call does nothing.
    hostActivity?.let { activity ->
      sectionsLayout?.apply {
        // Clearing first makes each call replace the rows, so calling twice with three sections
        // leaves three rows, not six.
        removeAllViews()
        
        // Each row's callback looks up the presenter at tap time and passes it the name it
        // receives, so a tap with no presenter is ignored.
        sections.forEach { section ->
          addView(MoreSectionView(activity, section.displayName, section.items) { name -> presenter?.onSectionSelected(name) })
        }
      }
    }
  }
  
  /**
   * Returns null when onCreate had no host activity and so built no store.
   */
  override fun getNavigation(individualId : String) : MobileNavigation? {
    return navigationRepository?.getNavigation(individualId)
  }
  
  override fun returnToLanding() {
    hostActivity?.apply {
      val intent = Intent(this, LandingActivity::class.java)
      // CLEAR_TASK together with NEW_TASK starts the landing screen as the root of a fresh task
      // and removes the current task's activities; finish then closes the host too.
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
      
      startActivity(intent)
      finish()
    }
  }
  
  /**
   * Each show method opens a new instance of its screen through replaceFragment on the host, and
   * does nothing when the fragment has no host.
   */
  override fun showActions() {
    hostActivity?.replaceFragment(ActionsFragment())
  }
  
  override fun showAppointments() {
    hostActivity?.replaceFragment(AppointmentsFragment())
  }
  
  override fun showSynoDor() {
    hostActivity?.replaceFragment(SynoDorFragment())
  }
  
  override fun showChallenges() {
    hostActivity?.replaceFragment(ChallengesFragment())
  }
  
  override fun showConnectedDevices() {
    hostActivity?.replaceFragment(DevicesFragment())
  }
  
  override fun showDorreZa() {
    hostActivity?.replaceFragment(DorreZaFragment())
  }
  
  override fun showHelpCenter() {
    hostActivity?.replaceFragment(HelpCenterFragment())
  }
  
  override fun showJournal() {
    hostActivity?.replaceFragment(JournalFragment())
  }
  
  override fun showLearning() {
    hostActivity?.replaceFragment(LearningFragment())
  }
  
  override fun showMedications() {
    hostActivity?.replaceFragment(MedicationsFragment())
  }
  
  /**
   * Message channels open the conversations screen.
   */
  override fun showMessageChannels() {
    hostActivity?.replaceFragment(ConversationsFragment())
  }
  
  /**
   * My account opens the about-me screen.
   */
  override fun showMyAccount() {
    hostActivity?.replaceFragment(AboutMeFragment())
  }
  
  override fun showNotifications() {
    hostActivity?.replaceFragment(NotificationsFragment())
  }
  
  /**
   * Nutrition opens the log screen from the devices view package.
   */
  override fun showNutrition() {
    hostActivity?.replaceFragment(NutritionLogFragment())
  }
  
  override fun showSettings() {
    hostActivity?.replaceFragment(SettingsFragment())
  }
  
  override fun showSurveys() {
    hostActivity?.replaceFragment(SurveysFragment())
  }
  
  override fun showTestResults() {
    hostActivity?.replaceFragment(TestResultsFragment())
  }
  
  override fun showTodos() {
    hostActivity?.replaceFragment(TodosFragment())
  }
}
