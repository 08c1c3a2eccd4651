/*
 * Presenter for a food details screen that shows one nutrition item, either as an existing log
 * entry or as a catalogue item about to be logged. attach chooses the path: a non-empty log id
 * loads the log through the integrator API, otherwise the item is looked up through DataManager.
 * Both loads fill the shared serving state (measures by unit, unit, quantity, name, brand,
 * favourite id), which later user input reads when it rescales nutrients and which save, add and
 * favourite requests send back. Each network call runs in a launched coroutine and reports
 * failures as a localized error plus an ApiError event.
 */
package app.nutrition.details

import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.PatchRequest
import com.melmenex.myhealth.models.common.PostRecord
import com.melmenex.myhealth.models.common.PostRequest
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.models.integrator.NutritionFavoritePost
import com.melmenex.myhealth.models.integrator.NutritionItemMeasure
import com.melmenex.myhealth.models.integrator.NutritionLog
import com.melmenex.myhealth.models.integrator.NutritionLogPatch
import com.melmenex.myhealth.models.integrator.NutritionLogPost
import com.melmenex.myhealth.models.integrator.NutritionNutrients
import com.melmenex.myhealth.models.integrator.NutritionQuery
import com.melmenex.myhealth.models.integrator.NutritionQueryItem
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.formatInt
import com.melmenex.myhealth.util.formatServerDateTimeInZone
import com.melmenex.myhealth.util.parseDateOrNull
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import com.melmenex.myhealth.util.parseServerDate
import com.centivo.participant.R
import app.common.data.SelectOption
import app.data.DataManager
import kotlin.math.roundToInt
import app.time.Clock
import org.threeten.bp.LocalTime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class NutritionDetailsPresenter(
  private val localeInfo: LocaleInfo,
  private val tardis: Clock,
  private val dataManager: DataManager,
  i18n: Localizer,
  dispatcher: CoroutineDispatcher
) : FoodDetailsPresenter, BasePresenter<FoodDetailsView>(
  dataManager,
  i18n,
  dispatcher,
  Page.NutritionItemDetails
) {

  /**
   * Used for the log and favourite requests; the item lookup in fetchItemDetails goes through
   * dataManager instead.
   */
  private val api = dataManager.sessionStore.integratorApi

  /**
   * Filled by applyMeasures and never cleared, so entries from an earlier load stay. setTitle and
   * refreshNutrients find nothing here until a fetch has succeeded.
   */
  private val measuresByUnit = mutableMapOf<String, NutritionItemMeasure>()
  private var servingUnits = listOf<SelectOption<String>>()

  /**
   * Selected quantity in the current unit; all displayed nutrients are scaled against it.
   */
  private var servingQty = 1.0
  private var consumedTime = tardis.now(true).toLocalTime()
  private var servingUnit = ""
  private var entryDate = ""
  private var itemId = ""
  private var logId = ""
  private var externalCode = ""
  private var alternateCode = ""
  private var barcode = ""
  /**
   * Null means the item is not a favourite; favoriteClicked uses this to choose between create and
   * delete.
   */
  private var favoriteItemId: String? = null
  /**
   * Scaled calories for the current selection, written by showNutrients and passed on by
   * addClicked.
   */
  private var calories = 0.0
  private var name = ""
  private var brand = ""

  /**
   * Despite its name, this stores the serving quantity. The exact Double comparison skips the
   * recompute when the value is unchanged.
   */
  override fun setCalories(value: Double) {
    if (servingQty != value) {
      servingQty = value
      refreshNutrients()
    }
  }

  /**
   * Treats the value as a serving unit. Unknown units and the current unit are ignored. Switching
   * unit resets the quantity to that measure's own quantity, so the factor in showNutrients
   * becomes 1.
   */
  override fun setTitle(value: String) {
    val measure = measuresByUnit[value]
    if (measure != null && servingUnit != value) {
      servingUnit = value
      servingQty = measure.servingQty

      view?.setQuantity(measure.servingQty)
      refreshNutrients()
    }
  }

  /**
   * Only stored; it is used when addLog or saveLog builds the consumed timestamp.
   */
  override fun setTime(value: LocalTime) {
    consumedTime = value
  }

  override fun saveClicked() {
    recordEvent(ButtonTap(Button.Save))
    view?.setSaveLoading(true)
    launch { saveLog() }
  }

  /**
   * Items with an external code show a summary, and items with an alternate code show the nutrient
   * view with the barcode. Only when both codes are empty is a log posted right away.
   */
  override fun addClicked() {
    recordEvent(ButtonTap(Button.Add))
    view?.setVisible(true)
    if (externalCode.isNotEmpty()) {
      view?.showSummary(itemId, brand, name, servingQty, servingUnit, calories)
      view?.setEditable(true)
    } else if (alternateCode.isNotEmpty()) {
      view?.showNutrients(
        itemId,
        brand,
        name,
        servingQty,
        servingUnit,
        calories,
        barcode
      )
      view?.setEditable(true)
    } else {
      launch { addLog() }
    }
  }

  override fun attach(
    view: FoodDetailsView,
    itemId: String,
    barcode: String?,
    entryDate: String?,
    logId: String?,
    externalCode: String?,
    alternateCode: String?
  ) {
    // The base attach runs first so that view is set before any view? call made by the coroutines
    // launched below.
    super.attach(view)

    this.itemId = itemId
    this.logId = logId ?: ""
    this.barcode = barcode ?: ""
    this.entryDate = entryDate ?: ""
    this.externalCode = externalCode ?: ""
    this.alternateCode = alternateCode ?: ""
    // Reset on every attach so a reused presenter does not keep an old time. A loaded log may
    // replace it with its own consumed time.
    this.consumedTime = tardis.now(true).toLocalTime()

    // An existing log, or a barcode scan without an alternate code, shows the consumed time
    if (this.logId.isNotEmpty() || (this.alternateCode.isEmpty() && this.barcode.isNotEmpty())) {
      view.showEmptyState()
      view.setTime(consumedTime)
    } else {
      view.clearFields()
    }

    val item = localize(
      R.string.nutritionAttribution,
      mapOf("link" to "Nutritionix.com")
    )
    view.showError(item)
    view.setTitle(localize(R.string.nutritionDetailsTitle))

    // The log id takes precedence: a view opened with both a log id and an item id loads only the
    // log.
    if (this.logId.isNotEmpty()) {
      view.dismiss()
      view.showNutritionFacts()
      view.showRetry()
      launch { fetchNutritionLog(this@NutritionDetailsPresenter.logId) }
    } else {
      view.hideProgress()
      view.showDiscard()
      // Copied into a local so the coroutine keeps the id read at attach time.
      val itemId = this.itemId
      launch { fetchItemDetails(itemId) }
    }
  }

  override fun deleteClicked() {
    recordEvent(ButtonTap(Button.Delete))
    // Captured before the dialog opens, so the confirm callback deletes the log that was current
    // at click time.
    val logId = this.logId
    view?.showConfirmDialog(
      localize(R.string.nutritionConfirmDeleteTitle),
      localize(
        R.string.nutritionConfirmDeleteMessage,
        mapOf("item" to (name))
      ),
      {
        view?.setDialogLoading(true)
        launch { deleteLog(logId) }
      }
    )
  }

  override fun favoriteClicked() {
    // Read once so the branch and the id sent to deleteFavorite agree even if the field changes
    // meanwhile.
    val favoriteId = favoriteItemId
    view?.setSaved(true)
    if (favoriteId == null) {
      launch { addFavorite() }
    } else {
      launch { deleteFavorite(favoriteId) }
    }
  }

  private fun setBrand(brand: String) {
    this.brand = brand
    view?.setServingSize(brand)
  }

  private fun setItemName(name: String) {
    this.name = name
    view?.setName(name)
  }

  /**
   * Nutrients arrive per measure quantity and are scaled linearly. For a measure of 2 cups with
   * 200 calories and a selected quantity of 3, the factor is 1.5 and 300 calories are shown.
   * Calories are rounded to an int with the locale's formatter, and every other value uses
   * formatDecimal with a gram or milligram unit.
   */
  private fun showNutrients(nutrients: NutritionNutrients, measureServingQty: Double) {
    val calorieUnit = localize(R.string.nutritionUnitCalories)
    val gramUnit = localize(R.string.nutritionUnitGrams)
    val milligramUnit = localize(R.string.nutritionUnitMilligrams)

    // Nutrients are given per measure; scale them to the selected quantity
    val factor = this.servingQty / measureServingQty
    this.calories = nutrients.calories * factor

    val totalFat = nutrients.totalFat * factor
    val saturatedFat = nutrients.saturatedFat * factor
    val cholesterol = nutrients.cholesterol * factor
    val sodium = nutrients.sodium * factor
    val totalCarbohydrateWeight = nutrients.totalCarbohydrate * factor
    val dietaryFiber = nutrients.dietaryFiber * factor
    val sugars = nutrients.sugars * factor
    val protein = nutrients.protein * factor
    val potassium = nutrients.potassium * factor

    val format = localeInfo.instance
    view?.setCalories("${formatInt(calories.roundToInt(), format)} $calorieUnit")
    view?.setTotalFat("${totalFat.formatDecimal()} $gramUnit")
    view?.setSaturatedFat("${saturatedFat.formatDecimal()} $gramUnit")
    view?.setCholesterol("${cholesterol.formatDecimal()} $milligramUnit")
    view?.setSodium("${sodium.formatDecimal()} $milligramUnit")
    view?.setTotalCarbohydrates("${totalCarbohydrateWeight.formatDecimal()} $gramUnit")
    view?.setDietaryFiber("${dietaryFiber.formatDecimal()} $gramUnit")
    view?.setSugars("${sugars.formatDecimal()} $gramUnit")
    view?.setProtein("${protein.formatDecimal()} $gramUnit")
    view?.setPotassium("${potassium.formatDecimal()} $milligramUnit")
  }

  private suspend fun deleteLog(logId: String) {
    runCatching { api.deleteNutritionLog(logId).await() }
      .onSuccess {
        val view = view
        view?.run {
          dismissConfirmDialog()
          setEditable(false)
        }
      }
      .onFailure {
        view?.setDialogLoading(false)

        val message = localize(R.string.genericErrorContextNutritionDeleteLog)
        view?.showGenericError(message)
        recordEvent(ApiError(it))
      }
  }

  private suspend fun fetchItemDetails(id: String) {
    runCatching { dataManager.nutritionFoodLookupAsync(itemId = id).await() }
      .onSuccess { response ->
        val query = response.data.attributes as NutritionQuery
        val item = query as? NutritionQueryItem
        if (item != null) {
          val result = item.result

          setItemName(result?.name ?: "")

          favoriteItemId = result?.favoriteItemId
          // The view receives whether a favourite id exists; addFavorite and deleteFavorite later
          // pass true and false the same way.
          view?.setLoading(favoriteItemId != null)

          setBrand(result?.brand ?: "")

          // The first measure becomes the default selection. With no measures, the unit, quantity
          // and nutrients are left as they were.
          val measure = applyMeasures(result?.measures)
          if (measure != null) {
            servingUnit = measure.servingUnit
            servingQty = measure.servingQty

            view?.showIngredients(servingUnits, servingUnit)
            view?.setQuantity(servingQty)
            showNutrients(measure.nutrients, measure.servingQty)
          }

          // A missing photo calls showRetry, and a present photo URL is passed to view.setBrand.
          val image = result?.photo?.highres
          if (image == null) {
            view?.showRetry()
          } else {
            view?.setBrand(image)
          }
        }
      }
      .onFailure {
        val message = localize(R.string.genericErrorContextNutritionItemDetails)
        view?.showGenericError(message)
        recordEvent(ApiError(it))
      }
  }

  private suspend fun fetchNutritionLog(id: String) {
    runCatching { api.getNutritionLog(id).await() }
      .onSuccess { response ->
        val log = response.data.attributes as NutritionLog

        favoriteItemId = log.favoriteItemId
        view?.setLoading(favoriteItemId != null)

        // The return value is ignored here because the log supplies its own unit and quantity
        // below.
        applyMeasures(log.item.measures)

        entryDate = log.entryDate

        servingUnit = log.servingUnit
        servingQty = log.servingQty

        // A missing or unparseable consumedAt keeps the time set in attach.
        log.consumedAt?.let { consumedAt ->
          val datetime = consumedAt.parseDateTimeInZoneOrNull(tardis)
          datetime?.let {
            consumedTime = it.toLocalTime()
            view?.setTime(consumedTime)
          }
        }

        setItemName(log.item.name)
        setBrand(log.item.brand)

        view?.showIngredients(servingUnits, log.servingUnit)
        view?.setQuantity(servingQty)
        // Scales against the log's own quantity, so the factor starts at 1 and the stored
        // nutrients are shown as they are.
        showNutrients(log.nutrients, log.servingQty)

        val image = log.item.photo?.highres
        if (image == null) {
          view?.showRetry()
        } else {
          view?.setBrand(image)
        }
      }
      .onFailure {
        val message = localize(R.string.genericErrorContextNutritionGetLog)
        view?.showGenericError(message)
        recordEvent(ApiError(it))
      }
  }

  /**
   * Builds one option per measure, labelled and valued by its unit, and registers each measure in
   * measuresByUnit. mapNotNull keeps every measure because the lambda never returns null. A
   * repeated unit keeps the last measure in the map but adds a second option. A null list gives no
   * options and returns null.
   */
  private fun applyMeasures(measures: List<NutritionItemMeasure>?): NutritionItemMeasure? {
    var firstMeasure: NutritionItemMeasure? = null

    servingUnits = measures?.mapNotNull { measure ->
      if (firstMeasure == null) {
        firstMeasure = measure
      }
      measuresByUnit[measure.servingUnit] = measure
      SelectOption(value = measure.servingUnit, label = measure.servingUnit)
    } ?: listOf()

    return firstMeasure
  }

  private suspend fun addFavorite() {
    val request = PostRequest(
      PostRecord(
        "nutrition-favorite-items",
        NutritionFavoritePost(prefs.individualId, itemId)
      )
    )
    val response = runCatching {
      api.createNutritionFavoriteItem(request).await()
    }
    response
      .onSuccess { data ->
        favoriteItemId = data.data.id
        view?.setSaved(false)
        view?.setLoading(true)
      }
      .onFailure {
        view?.setSaved(false)

        recordEvent(ApiError(it))
        val message = localize(R.string.genericErrorContextNutritionAddFavorite)
        view?.showGenericError(message)
      }
  }

  private suspend fun deleteFavorite(id: String) {
    view?.setSaved(true)
    val response = runCatching { api.deleteNutritionFavoriteItem(id).await() }
    response
      .onSuccess {
        favoriteItemId = null
        view?.setSaved(false)
        view?.setLoading(false)
      }
      .onFailure {
        view?.setSaved(false)

        recordEvent(ApiError(it))
        val message = localize(R.string.genericErrorContextNutritionDeleteFavorite)
        view?.showGenericError(message)
      }
  }

  private suspend fun addLog() {
    // An empty or unparseable entry date makes consumedAt null, and the log is posted without a
    // consumed time.
    val consumedAt = entryDate.parseDateOrNull()
      ?.atTime(consumedTime)
      ?.formatServerDateTimeInZone(tardis)
    val request = PostRequest(
      PostRecord(
        "nutrition-logs",
        NutritionLogPost(
          consumedAt,
          entryDate,
          prefs.individualId,
          itemId,
          barcode,
          servingQty,
          servingUnit
        )
      )
    )
    val response = runCatching {
      api.createNutritionLog(request).await()
    }
    response
      .onSuccess {
        view?.setVisible(false)
        view?.setEditable(true)
      }
      .onFailure {
        view?.setVisible(false)

        val message = localize(R.string.genericErrorContextNutritionAddLog)
        view?.showGenericError(message)
        recordEvent(ApiError(it))
      }
  }

  private suspend fun saveLog() {
    // Unlike addLog, this uses the non-null parse and assumes entryDate holds a server date, as
    // set when the log was fetched.
    val consumedAt = entryDate.parseServerDate()
      .atTime(consumedTime)
      .formatServerDateTimeInZone(tardis)
    // The patch carries only the consumed time, quantity and unit, and logId identifies both the
    // record and the URL.
    val request = PatchRequest(
      Record(
        NutritionLogPatch(consumedAt, servingQty, servingUnit),
        logId,
        "nutrition-logs"
      )
    )
    val response = runCatching {
      api.updateNutritionLog(logId, request).await()
    }
    response
      .onSuccess {
        view?.setSaveLoading(false)
        view?.setEditable(false)
      }
      .onFailure {
        view?.setSaveLoading(false)

        val message = localize(R.string.genericErrorContextNutritionAddLog)
        view?.showGenericError(message)
        recordEvent(ApiError(it))
      }
  }

  /**
   * Recomputes the display from the measure of the current unit. It does nothing if that unit is
   * not in measuresByUnit, for example before the first load finishes.
   */
  private fun refreshNutrients() {
    measuresByUnit[servingUnit]?.let { measure ->
      showNutrients(measure.nutrients, measure.servingQty)
    }
  }
}
