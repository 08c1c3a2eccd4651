/*
 * Runs the home feed screen as a passive view that its presenter drives through HomeView calls.
 * The presenter is injected in onCreate, attached in onResume and detached in onPause. The feed
 * adapter holds no data of its own: item count, view types, rendering, clicks and swipe-dismissal
 * are all passed to the presenter by position. Local broadcasts bring events in. The
 * account-selection receiver lives from onCreate to onDestroy and only sets a flag that the next
 * resume reads. The notification and Bluetooth receivers exist only between onResume and onPause.
 * Most navigation methods just forward a target and optional ids to sendNavigationRequest.
 */
package home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ContactsFragment
import app.dorreza.addhealthrecord.AddHealthRecordDialog
import app.homefeed.HomeFeedItemView
import app.main.AppThemeAttrs
import app.medication.take.MedicationTakeDialog
import oscontrols.OsControlsFactory
import accounts.switcher.SwitchAccountFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.dorreza.details.ChartDetailsActivity
import com.melmenex.myhealth.ui.interviews.InterviewDialog
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.SwipeToDeleteCallback
import com.melmenex.myhealth.util.applyBoldSpans
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.openInDefaultBrowser
import com.melmenex.myhealth.util.openUrl
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.takeIfMatching
import com.melmenex.myhealth.util.toNotificationData
import com.centivo.participant.R
import javax.inject.Inject
import navigation.Navigator
import org.threeten.bp.LocalTime
import mivira.MiviRaFragment

class HomeFragment : ImagePickerFragment(), HomeView {

    /**
     * Filled by the host activity's di in onCreate. It stays uninitialized if there was no host
     * activity then, which is why every read goes through presenterOrNull.
     */
    @Inject
    lateinit var injectedPresenter: HomePresenterImpl
    /**
     * Each of these view getters runs findViewById on every access. Each returns null before the
     * view exists or after it is destroyed, so presenter calls that arrive then do nothing.
     */
    private val avatarBackground: ImageView?
        get() = view?.findViewById(R.id.homeFragmentAvatarBg) as? ImageView
    private val top: View?
        get() = view?.findViewById(R.id.homeFragmentTop) as? View
    private val avatarBorder: ImageView?
        get() = view?.findViewById(R.id.homeFragmentAvatarBorder) as? ImageView
    private val avatar: ImageView?
        get() = view?.findViewById(R.id.homeFragmentAvatar) as? ImageView
    private val feed: RecyclerView?
        get() = view?.findViewById(R.id.homeFragmentFeed) as? RecyclerView
    private val greeting: BetterTextView?
        get() = view?.findViewById(R.id.homeFragmentGreeting) as? BetterTextView
    private val callOrg: ImageButton?
        get() = view?.findViewById(R.id.homeFragmentCallOrg) as? ImageButton
    /**
     * Kept so that a new request is ignored while this dialog is still showing.
     */
    private var interviewDialog: InterviewDialog? = null
    /**
     * Kept so that a new request is ignored while this dialog is still showing.
     */
    private var scheduleDialog: MedicationTakeDialog? = null
    /**
     * Reports the value the presenter last passed to setBottomNavAllowed; it is false until then.
     */
    override val isBottomNavAllowed: Boolean
        get() = keepPadding
    private var keepPadding = false

    /**
     * Null until injection has run, so callbacks skip presenter calls instead of throwing
     * UninitializedPropertyAccessException on the lateinit.
     */
    private val presenterOrNull: HomePresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun notifyItemChanged(position: Int) {
        // Posting delays the adapter update until the RecyclerView's queued work runs. A call made
        // during a layout or scroll pass then does not hit the adapter mid-pass.
        feed?.let { rv -> rv.post { rv.adapter?.notifyItemChanged(position) } }
    }

    override fun openTodos() = sendNavigationRequest(Navigator.NavigationTarget.Todos)
    override fun openNutrition() = sendNavigationRequest(Navigator.NavigationTarget.Nutrition)

    override fun onResume() {
        super.onResume()
        // The light or dark system-bar theme is reapplied on every return to the foreground,
        // chosen by isHeaderVisible.
        hostActivity?.osControls?.applyTheme(
            if (isHeaderVisible) OsControlsFactory.lightTheme()
            else OsControlsFactory.darkTheme()
        )
        // Attaching first means the presenter already has a view to render into when
        // refreshOnReturn runs.
        presenterOrNull?.attach(this)
        // accountReceiver may set this flag while the fragment is paused. Clearing it before the
        // refresh means one account switch causes one refresh.
        if (accountSelected) {
            accountSelected = false
            presenterOrNull?.refreshOnReturn()
        }

        // These receivers are registered here and dropped in onPause, so notification and
        // Bluetooth events reach the presenter only while it is attached.
        hostActivity?.let {
            LocalBroadcastManager.getInstance(it).let { bm ->
                bm.registerReceiver(notificationReceiver, IntentFilter("NotificationReceived"))
                bm.registerReceiver(bluetoothReceiver, IntentFilter("BluetoothRecord"))
            }
        }
    }

    override fun openActionDetail(id: String) = sendNavigationRequest(Navigator.NavigationTarget.Actions, id)
    override fun openTestResults() = sendNavigationRequest(Navigator.NavigationTarget.TestResults)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let {
            it.osControls?.applyTheme(
                if (isHeaderVisible) OsControlsFactory.lightTheme()
                else OsControlsFactory.darkTheme()
            )

            // attribute index within the BaseAppTheme styleable
            val textColor = if (isHeaderVisible)
                25
            else
                26
            greeting?.setTextColor(it.getThemeColor(AppThemeAttrs.BaseAppTheme, textColor))

            // The adapter and swipe helper are set up only if the presenter was injected and the
            // feed view exists; otherwise the feed has no adapter and shows nothing.
            presenterOrNull?.let { presenter ->
                feed?.let { feed ->
                    feed.layoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
                    feed.adapter = FeedAdapter(presenter)

                    // The swipe lambdas read presenterOrNull again at swipe time, and with no
                    // presenter no item can be dismissed. adapterPosition can be -1
                    // (RecyclerView.NO_POSITION) for a holder that is being removed, and it is
                    // passed on as is.
                    ItemTouchHelper(
                        SwipeToDeleteCallback(
                            it,
                            { viewHolder -> presenterOrNull?.canDismissItem(viewHolder.adapterPosition) ?: false },
                            { viewHolder -> presenterOrNull?.onItemDismissed(viewHolder.adapterPosition) }
                        )
                    ).attachToRecyclerView(feed)
                }
            }
        }
        // These listeners are set even when there is no presenter, in which case clicks do
        // nothing.
        avatarBorder?.setOnClickListener { presenterOrNull?.onAvatarBorderClick() }
        callOrg?.setOnClickListener { presenterOrNull?.onCallOrgClick() }
    }

    override fun openChallenges() = sendNavigationRequest(Navigator.NavigationTarget.Challenges)
    override fun openMedications() = sendNavigationRequest(Navigator.NavigationTarget.Medications)
    override fun openCarePlanDetail(id: String) = sendNavigationRequest(Navigator.NavigationTarget.SynoDor, id)

    override fun loadAvatar(photo: String) {
        avatar?.loadImage(photo, true)
    }

    override fun showToast(s: String?) {
        hostActivity?.let {
            // The message is shown by handing a MiviRaFragment built from s to the host's
            // replaceFragment; without a host activity nothing happens.
            it.replaceFragment(MiviRaFragment.newInstance(s))
        }

    }

    override fun openAppointmentDetail(id: String) = sendNavigationRequest(Navigator.NavigationTarget.Appointments, id)
    override fun openAppointments() = sendNavigationRequest(Navigator.NavigationTarget.Appointments)

    override fun setBackgroundResource(image: Int) {
        top?.setBackgroundResource(image)
    }

    override fun openActions() = sendNavigationRequest(Navigator.NavigationTarget.Actions)
    override fun openLearning() = sendNavigationRequest(Navigator.NavigationTarget.Learning)
    override fun openActionById(id: String) = sendNavigationRequest(Navigator.NavigationTarget.Actions, id)
    override fun openAddDevice() = sendNavigationRequest(Navigator.NavigationTarget.AddDevice)
    override fun openTarget(target: Navigator.NavigationTarget) = sendNavigationRequest(target)

    override fun notifyDataChanged() {
        // Posted for the same reason as notifyItemChanged. A full data-set change rebinds every
        // visible holder and skips item animations.
        feed?.let { rv -> rv.post { rv.adapter?.notifyDataSetChanged() } }
    }

    override fun openTodoDetail(id: String) = sendNavigationRequest(Navigator.NavigationTarget.Todos, id)

    override fun showChartPicker() {
        hostActivity?.let {
            // Hands a new ContactsFragment to the host's replaceFragment.
            it.replaceFragment(ContactsFragment())
        }
    }

    override fun setBottomNavAllowed(value: Boolean) {
        // Only stores the value; the host reads it through isBottomNavAllowed.
        keepPadding = value
    }

    override fun setAvatarImage(image: Int) {
        avatar?.setImageResource(image)
    }

    override fun openNutritionPlan() = sendNavigationRequest(Navigator.NavigationTarget.Nutrition)
    override fun openSynoDor() = sendNavigationRequest(Navigator.NavigationTarget.SynoDor)

    override fun shareApp() {
        // The store listing is identified by the host activity's package name and opened in the
        // default browser.
        val appPackageName = this.hostActivity?.packageName ?: ""
        activity?.openInDefaultBrowser("https://play.google.com/store/apps/details/?id=$appPackageName")
    }

    /**
     * A stateless adapter: count, type and contents are read from the presenter on each call.
     * After changing its items, the presenter must call notifyItemChanged or notifyDataChanged on
     * the view, or the RecyclerView will keep working from an old count.
     */
    class FeedAdapter(private val presenter: HomePresenter) : RecyclerView.Adapter<ItemViewHolder>() {
        override fun getItemCount() = presenter.count
        override fun getItemViewType(position: Int) = presenter.getItemViewType(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(HomeFeedItemView(parent, viewType))
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The lambda reads the position when called, not at bind time. A holder without a
            // position (-1) falls back to the bound position.
            presenter.renderItem(holder.view, position) { holder.adapterPosition.takeIfMatching { it != -1 } ?: position }
            // The position is read at click time so that items shifted by inserts or dismissals
            // still map to the right entry. Unlike the render lambda, there is no fallback when
            // the position is -1.
            holder.view.setOnClickListener { presenter.onItemClick(holder.adapterPosition) }
        }
    }

    /**
     * Keeps the item view typed as HomeFeedItemView so it can be passed straight to renderItem.
     */
    class ItemViewHolder(val view: HomeFeedItemView) : RecyclerView.ViewHolder(view)

    override fun setAvatarBackground(image: Int) {
        avatarBackground?.setImageResource(image)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here, before onViewCreated and onResume read presenterOrNull. Without
        // a host activity, neither injection nor the account receiver registration takes place.
        val baseActivity = hostActivity
        baseActivity?.let {
            baseActivity.di.injectHomeFragment(this)
            // This receiver stays registered for the fragment's whole lifetime, so an account
            // chosen on another screen while this one is paused is still recorded.
            LocalBroadcastManager.getInstance(baseActivity).registerReceiver(accountReceiver, IntentFilter("com.melmenex.myhealth.ui.accounts.accountSelected"))
        }
    }

    override fun setGreeting(greeting: String, boldParts: List<String>) {
        // Each entry of boldParts is passed to applyBoldSpans as a separate vararg argument.
        this.greeting?.text = greeting.applyBoldSpans(*boldParts.toTypedArray())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun openActionList() {
        sendNavigationRequest(Navigator.NavigationTarget.Actions)
    }

    override fun showAddChartDialog(chartType: String, onAdded: () -> Unit) {
        hostActivity?.let { AddHealthRecordDialog(it, chartType, onAdded).show() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate; the other two receivers were already removed in
        // onPause.
        hostActivity?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(accountReceiver) }
    }

    override fun openChartDetails(chartType: String) {
        hostActivity?.let {
            Intent(it, ChartDetailsActivity::class.java).let { intent ->
                intent.putExtra("ARGUMENT_CHART_TYPE", chartType)
                it.startActivity(intent)
                // Called right after startActivity so the horizontal transition applies to this
                // launch.
                it.overridePendingTransitionWithHorizontal()
            }
        }
    }

    override fun showMeasureDialog() {
        // Hands a new SwitchAccountFragment to the host's replaceFragment.
        hostActivity?.let { it.replaceFragment(SwitchAccountFragment()) }
    }

    override fun openJournal() = sendNavigationRequest(Navigator.NavigationTarget.Journal)

    override fun openUrl(url: String) {
        hostActivity?.let { it.openUrl(url) }
    }

    override fun showScheduleDialog(title: String, scheduledTime: LocalTime, onTimeChosen: (LocalTime?) -> Unit) {
        // Returns early while the previous dialog is still showing, so repeated taps do not stack
        // dialogs. A dismissed dialog is replaced by a new instance.
        scheduleDialog?.let { if (it.isShowing) return }
        hostActivity?.let {
            val scheduleDialog = MedicationTakeDialog(it).also { s -> this.scheduleDialog = s }
            scheduleDialog.showDialog(title, scheduledTime, onTimeChosen)
        }
    }

    override fun showInterviewDialog(id: String, questionId: String, mandatory: Boolean) {
        // Returns early while the previous dialog is still showing, so repeated taps do not stack
        // dialogs. A dismissed dialog is replaced by a new instance.
        interviewDialog?.let { if (it.isShowing) return }
        hostActivity?.let {
            val interviewDialog = InterviewDialog(it, id, questionId, mandatory).also { i -> this.interviewDialog = i }
            interviewDialog.show()
        }
    }

    override fun acknowledgeNotifications() {
        // Sends a NotificationsAcknowledged local broadcast; this fragment registers no receiver
        // for it.
        hostActivity?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("NotificationsAcknowledged")) }
    }

    override fun setBorderImage(image: Int) {
        avatarBorder?.setImageResource(image)
    }

    override fun onPause() {
        super.onPause()
        // Reverses onResume, so no broadcast-driven calls reach the presenter while the fragment
        // is paused.
        presenterOrNull?.detach()
        hostActivity?.let {
            LocalBroadcastManager.getInstance(it).apply {
                unregisterReceiver(notificationReceiver)
                unregisterReceiver(bluetoothReceiver)
            }
        }
    }

    /**
     * Only raises a flag. The refresh waits for onResume, when the presenter is attached again.
     */
    private val accountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            accountSelected = true
        }
    }
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            presenterOrNull?.onBluetoothRecord()
        }
    }
    private val notificationReceiver = object : BroadcastReceiver() {
        // Extras are turned into NotificationData; an intent with no extras passes null to the
        // presenter.
        override fun onReceive(context: Context?, intent: Intent) {
            presenterOrNull?.onNotificationReceived(intent.extras?.toNotificationData())
        }
    }
    /**
     * Set by accountReceiver and cleared in onResume.
     */
    private var accountSelected: Boolean = false

    /**
     * Both ids are forwarded to the Medications target in this order.
     */
    override fun openMedicationDetail(statementId: String, schedulerId: String) = sendNavigationRequest(Navigator.NavigationTarget.Medications, statementId, schedulerId)
    override fun showCallButton() {
        callOrg?.showView()
    }

    override fun hideCallButton() {
        callOrg?.hideView()
    }
}
