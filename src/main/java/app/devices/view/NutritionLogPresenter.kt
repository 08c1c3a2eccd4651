/*
 * Runs a daily nutrition log screen. It loads the meal occasions, then the logs for a selected
 * date, and sorts each log by occasion into calorie totals, display items and raw log records,
 * keyed by the server-formatted date string. attach starts fetchOccasions and fetchMealPlans at
 * the same time. Only fetchOccasions creates the per-occasion maps, and writes into a missing map
 * are skipped, so logs are grouped only after occasions arrive. Each log fetch resets the day,
 * refills it, rebuilds the occasion cards and then fetches goals; user actions launch API calls
 * whose failures show a generic error and record an ApiError.
 */
package app.devices.view

import org.threeten.bp.LocalDate
import app.ui.list.ItemBinder
import app.occasion.OccasionItem
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.analytics.PageUpdate
import com.melmenex.myhealth.models.analytics.PageUpdateCode
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.integrator.NutritionLog
import com.melmenex.myhealth.models.integrator.NutritionLogOccasion
import com.melmenex.myhealth.models.integrator.NutritionMealPlan
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPost
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPostMealItem
import com.melmenex.myhealth.models.integrator.NutritionMealPlanPostOccasionItem
import com.melmenex.myhealth.models.integrator.NutritionMealPost
import com.melmenex.myhealth.models.integrator.NutritionMealPostItem
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDate
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.formatServerDate
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.centivo.participant.R
import app.data.DataManager
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import events.AnalyticsEvent
import events.AnalyticsEvent.Item
import mealplan.save.MealPlanOccasionItem
import app.common.data.SelectOption
import app.time.Clock
import app.time.DateFormat

/**
 * Serves as both the base presenter for the page and the ReadingsView callback target. tardis
 * supplies "today" and the zone used to parse consumption times.
 */
class NutritionLogPresenter(
    private val localeInfo: LocaleInfo,
    private val tardis: Clock,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<DevicePairingView>(dataManager, i18n, dispatcher, Page.NutritionLog), ReadingsView {
    /**
     * Occasion names missing from this map fall back to the snack icon in updateOccasionCards.
     */
    private val occasionIcons = hashMapOf(
        "breakfast" to R.drawable.ic_ico_breakfast,
        "lunch" to R.drawable.ic_ico_lunch,
        "dinner" to R.drawable.ic_ico_dinner,
        "snack" to R.drawable.ic_ico_snack
    )
    private val api = dataManager.sessionStore.integratorApi
    /**
     * Holds occasions in server order, which is the order of the cards and of the occasions in a
     * saved meal plan.
     */
    private val occasions = ArrayList<NutritionLogOccasion>()
    /**
     * Each of these maps goes occasion name, then day string, then value. The outer entries exist
     * only for names returned by fetchOccasions.
     */
    private val occasionCalories = HashMap<String, HashMap<String, Int>>()
    private val occasionItems = HashMap<String, HashMap<String, ArrayList<AnalyticsEvent>>>()
    private val occasionLogs = HashMap<String, HashMap<String, ArrayList<NutritionLog>>>()
    /**
     * Rebuilt on every log load; bindOccasion reads it by index.
     */
    private var occasionCards: List<OccasionItem> = emptyList()
    /**
     * Every getter below reads the bucket for this date, so it must be updated before a fetch that
     * relies on it.
     */
    private var selectedDate = tardis.today()

    /**
     * Returns null when the index is out of range or the entry at it is not an Item.
     */
    private fun getLogItem(occasion: String, index: Int): Item? {
        return getItems(occasion).getOrNull(index) as? Item
    }
    private fun getItems(occasion: String): ArrayList<AnalyticsEvent> {
        // A missing bucket yields a new empty list, so adding to the result of this call does not
        // store anything.
        return occasionItems[occasion]?.get(selectedDate.formatDate(DateFormat.ServerDate)) ?: ArrayList()
    }
    private fun getLogs(occasion: String): List<NutritionLog> {
        return occasionLogs[occasion]?.get(selectedDate.formatDate(DateFormat.ServerDate)) ?: emptyList()
    }
    private fun getTotalCalories(): Int {
        val dayAsString = selectedDate.formatDate(DateFormat.ServerDate)
        // Sums only over known occasions; a day with no bucket counts as 0.
        return occasions.sumOf { occasionCalories[it.name]?.get(dayAsString) ?: 0 }
    }
    /**
     * Appends to the day's buckets and never clears them, so resetDay must run first or totals
     * would double.
     */
    private fun addLogsToDay(dayAsString: String, logs: List<Record<NutritionLog>>) {
        val locale = localeInfo.instance
        for (log in logs) {
            // Each log is rounded before summing, so two logs of 0.5 calories add up to 2 (1 + 1)
            // rather than 1.
            val cal = log.attributes.nutrients.calories.roundToInt()
            // Logs whose occasion is not among the loaded occasions are skipped in all three maps.
            occasionCalories[log.attributes.occasion.name]?.run {
                put(dayAsString, (get(dayAsString) ?: 0) + cal)
            }
            // The item is added only if resetDay created this day's list for the occasion.
            occasionItems[log.attributes.occasion.name]?.get(dayAsString)?.run {
                add(
                    Item(
                        brand = log.attributes.item.brand,
                        calories = "$cal ${this@NutritionLogPresenter.localize(R.string.nutritionUnitCalories)}",
                        itemId = log.attributes.item.id,
                        logId = log.id,
                        name = log.attributes.item.name,
                        servingSize = "${log.attributes.servingQty.formatDecimal()} ${log.attributes.servingUnit}",
                        selected = false,
                        time = log.attributes.consumedAt?.let { when (val it = parseDateTimeInZoneOrNull(it, tardis)) {
                            // A missing or unparseable consumedAt leaves the time blank.
                            null -> null
                            else -> formatDateTime(it, DateFormat.Time, locale)
                        } },
                    )
                )
            }
            occasionLogs[log.attributes.occasion.name]?.get(dayAsString)?.run {
                add(log.attributes)
            }
        }
    }
    /**
     * Creates or zeroes this day's entry for every known occasion, so an empty response still
     * leaves valid empty buckets.
     */
    private fun resetDay(dayAsString: String) {
        occasions.forEach {
            occasionCalories[it.name]?.put(dayAsString, 0)
            occasionItems[it.name]?.put(dayAsString, ArrayList())
            occasionLogs[it.name]?.put(dayAsString, ArrayList())
        }
    }
    /**
     * Shows the localized "today" label when the date is today, otherwise the medium date in the
     * user's locale.
     */
    private fun updateDateLabel() {
        if (selectedDate.isEqual(tardis.today()))
            view?.showReadingGroup(localize(R.string.today))
        else
            view?.showReadingGroup(selectedDate.formatDate(DateFormat.DateMedium, localeInfo.instance))
    }

    /**
     * categoryIds is matched against item ids. Every log of a matching item goes into the meal, so
     * two logs of the same item give two entries.
     */
    private suspend fun createMeal(occasion: String, name: String, categoryIds: Set<String>) {
        val logs = getLogs(occasion).filter { categoryIds.contains(it.item.id) }
        val items = logs.map { log -> NutritionMealPostItem(log.item.id, log.servingQty, log.servingUnit) }
        val meal = NutritionMealPost(prefs.individualId, items, name)
        val mealRecord = PostRequest(PostRecord("nutrition-meals", meal))
        val result = runCatching {
            api.createNutritionMeal(mealRecord).await()
        }
        // On success, stops the save spinner and sets what happens when the dialog is closed.
        result.onSuccess {
            view?.showSaveLoading(false)
            view?.setOnMealPlanDialogCloseClicked { view?.setLoading() }
        }
        result.onFailure {
            view?.showSaveLoading(false)
            view?.showGenericError(localize(R.string.genericErrorContextNutritionAddMeal))
            recordEvent(ApiError(it))
        }
        return
    }
    /**
     * The local occasions list shadows the field, so the loop reads this.occasions. An occasion
     * with no chosen items is left out of the plan.
     */
    private suspend fun createMealPlan(name: String, categoryIds: Map<String, Set<String>>) {
        val occasions = ArrayList<NutritionMealPlanPostOccasionItem>()
        for (occasion in this.occasions) {
            val logs = getLogs(occasion.name).filter { categoryIds[occasion.name]?.contains(it.item.id) == true }
            val items = logs.map { log -> NutritionMealPlanPostMealItem(log.item.id, log.servingQty, log.servingUnit) }
            if (items.isNotEmpty()) {
                occasions.add(NutritionMealPlanPostOccasionItem(items, occasion.name))
            }
        }
        val meal = NutritionMealPlanPost(prefs.individualId, occasions, name)
        val mealRecord = PostRequest(PostRecord("nutrition-meal-plans", meal))
        val result = runCatching {
            api.createNutritionMealPlan(mealRecord).await()
        }
        result.onSuccess {
            view?.setScanning(false)
            view?.setOnLogEntryDialogCloseClicked { view?.showErrorMessage() }
            // Reloads the plans after a save, so the fill-from-plan button reflects the new plan.
            launch { fetchMealPlans() }
        }
        result.onFailure {
            view?.setScanning(false)
            view?.showGenericError(localize(R.string.genericErrorContextNutritionAddDay))
            recordEvent(ApiError(it))
        }
        return
    }
    /**
     * On success, reloads the selected day so the cards and totals drop the deleted log.
     */
    private suspend fun deleteLog(logId: String) {
        val result = runCatching {
            api.deleteNutritionLog(logId).await()
        }
        result.onSuccess {
            fetchLogs(selectedDate.formatDate(DateFormat.ServerDate))
        }
        result.onFailure {
            // On failure, the card list is shown again with its unchanged count.
            view?.showOccasions(occasionCards.size)
            view?.showGenericError(localize(R.string.genericErrorContextNutritionDeleteLog))
            recordEvent(ApiError(it))
        }
        return
    }
    /**
     * Uses only the first goal record; a missing record or calories field counts as a 0 goal.
     */
    private suspend fun fetchGoals() {
        val result = runCatching {
            api.getNutritionNutrientsGoals(prefs.individualId).await()
        }
        result.onSuccess { res ->
            val locale = localeInfo.instance
            val goal = res.data.getOrNull(0)?.attributes
            val calories = goal?.nutrientCalories ?: 0
            val consumed = getTotalCalories()

            // A goal of 2000 with 2150 consumed gives delta -150 and the lipstick colour. With no
            // goal, any intake shows consumed only; with neither, the empty state is shown.
            when {
                calories > 0 -> {
                    val delta = calories - consumed
                    val deltaTextColor = when {
                        delta > 0 -> R.color.green_blue
                        delta < 0 -> R.color.lipstick
                        else -> R.color.dark_grey
                    }
                    view?.showReadingStep(formatInt(calories, locale), formatInt(consumed, locale), formatInt(delta, locale), deltaTextColor)
                }
                consumed > 0 -> {
                    val caloriesUnit = localize(R.string.nutritionUnitCalories)
                    view?.showDeviceDialog(formatInt(consumed, locale) + " " + caloriesUnit)
                }
                else -> view?.onDeviceFound()
            }
        }
        result.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetGoals))
            recordEvent(ApiError(it))
        }
        return
    }
    /**
     * Reloads one day from the server and redraws everything that depends on it.
     */
    private suspend fun fetchLogs(dayAsString: String) {
        val result = runCatching {
            api.getNutritionLogs(prefs.individualId, dayAsString).await()
        }
        result.onSuccess { res ->
            if (res.data.count() >= 2)
                view?.showSaveMealPlanButton()
            else
                view?.onDeviceReset()

            // Order matters: clear the day, add the logs, rebuild the cards, then fetch goals,
            // which reads the new totals.
            resetDay(dayAsString)
            addLogsToDay(dayAsString, res.data)
            updateOccasionCards()
            fetchGoals()
        }
        result.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetLogs))
            recordEvent(ApiError(it))
        }
        return
    }
    /**
     * Stores the plans for onFillFromMealPlanClick and switches the button according to whether
     * any exist.
     */
    private suspend fun fetchMealPlans() {
        val result = runCatching {
            api.getNutritionMealPlansAsync(prefs.individualId).await()
        }
        result.onSuccess { res ->
            mealPlans = res.data
            when {
                mealPlans.isEmpty() -> view?.onDeviceReady()
                else -> view?.showFillFromMealPlanButton()
            }
        }
        result.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetMealPlans))
            recordEvent(ApiError(it))
        }
        return
    }
    /**
     * Gives each returned name fresh maps, dropping earlier data for it, and only then loads the
     * selected day.
     */
    private suspend fun fetchOccasions() {
        val result = runCatching {
            api.getNutritionLogOccasions().await()
        }
        result.onSuccess { res ->
            occasions.clear()
            for (o in res.data) {
                occasions.add(o.attributes)
                occasionCalories[o.attributes.name] = HashMap()
                occasionItems[o.attributes.name] = HashMap()
                occasionLogs[o.attributes.name] = HashMap()
            }
            fetchLogs(selectedDate.formatDate(DateFormat.ServerDate))
        }
        result.onFailure {
            view?.showGenericError(localize(R.string.genericErrorContextNutritionGetOccasions))
            recordEvent(ApiError(it))
        }
        return
    }
    /**
     * Builds one card per occasion. An occasion with 0 calories gets an empty calorie string
     * instead of "0".
     */
    private fun updateOccasionCards() {
        val dayAsString = selectedDate.formatDate(DateFormat.ServerDate)

        occasionCards = this@NutritionLogPresenter.occasions.map { occasion ->
            val totalCal = occasionCalories[occasion.name]?.get(dayAsString) ?: 0
            OccasionItem(
                calories = when {
                    totalCal > 0 -> "$totalCal ${localize(R.string.nutritionUnitCalories)}"
                    else -> ""
                },
                displayName = occasion.displayName,
                icon = occasionIcons[occasion.name] ?: R.drawable.ic_ico_snack,
                itemCount = occasionItems[occasion.name]?.get(dayAsString)?.size ?: 0,
                name = occasion.name,
                saveButtonLabel = localize(R.string.nutritionSaveMealButton)
            )
        }
        view?.showOccasions(occasionCards.size)
    }

    /**
     * Does nothing if the index does not point to an Item with a log id.
     */
    override fun onOccasionItemDelete(occasion: String, index: Int) {
        recordEvent(ButtonTap(Button.DeleteItem))
        val log = getLogItem(occasion, index)
        // logId holds the log record id, which is what the delete call expects.
        log?.logId?.run {
            launch {
                deleteLog(this@run)
            }
        }
    }
    /**
     * The date is stored before the fetch, so the getters read the new day's buckets once logs
     * arrive.
     */
    override fun onDateSelected(date: LocalDate) {
        recordEvent(PageUpdate(updateCode = PageUpdateCode.DateChange, data = date.formatDate(DateFormat.ServerDate)))
        selectedDate = date
        updateDateLabel()
        launch {
            fetchLogs(date.formatDate(DateFormat.ServerDate))
        }
    }
    /**
     * Leaves the row unbound if the index is out of range.
     */
    override fun showResults(occasion: String, view: ItemBinder<AnalyticsEvent>, index: Int) {
        getLogItem(occasion, index)?.let { view.setItem(it) }
    }

    /**
     * Filled only by fetchMealPlans and empty until it succeeds.
     */
    private var mealPlans: List<Record<NutritionMealPlan>> = emptyList()

    /**
     * The add dialog opens only for an occasion that is among the loaded occasions.
     */
    override fun onOccasionAddClick(occasion: String) {
        recordEvent(ButtonTap(rawName = occasion + "_" + Button.Add.name))
        this.occasions.firstOrNull { o -> o.name == occasion }?.let {
            view?.openMealPlanDialog(it.name, selectedDate.formatDate(DateFormat.ServerDate), localize(R.string.nutritionAddItemTitle, mapOf("occasion" to it.displayName)))
        }
    }
    override fun bindOccasion(view: ItemBinder<OccasionItem>, index: Int) {
        occasionCards.getOrNull(index)?.let { view.setItem(it) }
    }
    override fun onOccasionItemClick(occasion: String, index: Int) {
        // A missing logId is passed on as an empty string.
        getLogItem(occasion, index)?.let { view?.openLogItemDetails(it.itemId, it.logId ?: "") }
    }
    override fun onSummaryClick() {
        recordEvent(ButtonTap(Button.Summary))
        view?.openQuestionnaire(selectedDate.formatDate(DateFormat.ServerDate))
    }
    /**
     * A single plan opens directly. Any other count, including zero, goes through the picker,
     * whose choice returns the plan id.
     */
    override fun onFillFromMealPlanClick() {
        val options = mealPlans.map { p -> SelectOption(p.attributes.name, value = p.id) }
        val day = formatServerDate(selectedDate)
        when {
            options.size == 1 -> view?.openDeviceDetail(options[0].value, day)
            else -> view?.showOptionsDialog(localize(R.string.nutritionFillFromMealPlanTitle), options) { view?.openDeviceDetail(it, day) }
        }
    }
    /**
     * Groups the day's Items under each occasion that has any; the dialog returns a plan name and,
     * per occasion name, the chosen item ids.
     */
    override fun onSaveMealPlanClick() {
        recordEvent(ButtonTap(rawName = "EntireDay_" + Button.Save))
        recordEvent(PageEnter(Page.NutritionMealPlanAdd, internalName = "SaveMealPlanDialog"))
        val mapping = ArrayList<MealPlanOccasionItem>()
        for (occasion in occasions) {
            val items = ArrayList(getItems(occasion.name).filterIsInstance<Item>())
            when {
                items.isNotEmpty() -> mapping.add(MealPlanOccasionItem(displayName = occasion.displayName, items = items, name = occasion.name))
            }
        }
        view?.showReferenceItems(mapping) { name, ids ->
            recordEvent(ButtonTap(Button.Save, page = Page.NutritionMealPlanAdd))
            view?.setScanning(true)
            launch { createMealPlan(name, ids) }
        }
    }

    /**
     * Shows the date picker and label at once, sets both buttons to their initial state, then
     * loads occasions (which loads logs and goals) and meal plans side by side.
     */
    override fun attach(view: DevicePairingView) {
        super.attach(view)
        view.showTimePicker(selectedDate)
        updateDateLabel()
        view.showAttribution(localize(R.string.nutritionAttribution, mapOf("link" to "Nutritionix.com")))
        view.onDeviceReady()
        view.onDeviceReset()
        launch { fetchOccasions() }
        launch { fetchMealPlans() }
    }
    /**
     * Offers this occasion's items for the selected day; the callback gets the meal name and the
     * chosen item ids.
     */
    override fun onOccasionSaveClick(occasion: String) {
        recordEvent(ButtonTap(rawName = occasion + "_" + Button.Save))
        recordEvent(PageEnter(Page.NutritionMealAdd, internalName = "SaveMealDialog"))
        view?.showProductList(getItems(occasion)) { name, itemIds ->
            recordEvent(ButtonTap(Button.Save, page = Page.NutritionMealAdd))
            view?.showSaveLoading(true)
            launch { createMeal(occasion, name, itemIds) }
        }
    }
}
