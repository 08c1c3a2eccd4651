/*
 * A search box card that sends user input to an injected search presenter and shows what the
 * presenter decides through its show/hide methods and notify callbacks. Typing, the clear and scan
 * buttons, and keyboard actions all go to the presenter. The presenter then calls the SearchView
 * overrides here, and the notify ones pass the results on to listeners set by the host.
 * injectDependencies must be called after construction, because until then presenter is null and
 * all user input is dropped. Child views are looked up again on every access, so they are null if
 * the layout lacks them.
 */
package com.melmenex.myhealth.ui.widgets.search

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.ui.widgets.EditTextView
import com.melmenex.myhealth.util.dpToPx
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import app.di.AppComponent
import javax.inject.Inject
import app.search.SearchContract
import app.search.SearchPresenter
import app.search.SearchView
import app.main.AppThemeAttrs

class SearchInputView(context: Context,
                      attrs: AttributeSet?) : MaterialCardView(context, attrs),
    SearchView {
  /**
   * Each of these getters runs findViewById on every read. The safe cast gives null rather than
   * throwing if the id is missing or the view has a different type.
   */
  private val clearImageButton: ImageButton?
    get() = findViewById<View>(R.id.searchInputViewClear) as? ImageButton

  private val scanUpcImageButton: ImageButton?
    get() = findViewById<View>(R.id.searchInputViewScanUpc) as? ImageButton

  private val inputEditTextView: EditTextView?
    get() = findViewById<View>(R.id.searchInputViewInput) as? EditTextView

  private val progressBar: ProgressBar?
    get() = findViewById<View>(R.id.searchInputViewProgress) as? ProgressBar

  private var imeActionListener: ((Int) -> Unit)? = null
  var label: String?
    get() = inputEditTextView?.hint?.toString()
    set(value) {
      inputEditTextView?.hint = value
    }

  /**
   * This is null until injection has filled injectedPresenter, so every presenter?. call before
   * injectDependencies does nothing.
   */
  private val presenter: SearchContract?
    get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null

  /**
   * It is read from the XML attributes in init and handed to the presenter only once, in
   * injectDependencies.
   */
  private var scanUpcEnabled: Boolean = false

  @Inject
  lateinit var injectedPresenter: SearchPresenter

  private var scanUpcClickListener: (() -> Unit)? = null
  private var searchListener: ((String) -> Unit)? = null
  var text: String?
    get() = inputEditTextView?.text?.toString()
    set(value) {
      inputEditTextView?.setText(value)
    }
  private var textChangeListener: ((String) -> Unit)? = null

  init {
    inflate(context, R.layout.search_input_view, this)
    setCardBackgroundColor(ColorStateList.valueOf(
        ContextCompat.getColor(context, R.color.very_light_blue)))
    elevation = dpToPx(0f)
    radius = dpToPx(10f)
    if (attrs != null) {
      // Attributes are read by their index in the SearchInputView styleable
      val styledAttributes = context.obtainStyledAttributes(attrs, AppThemeAttrs.SearchInputView)
      // It defaults to false when the attribute is absent or when the view is built without attrs.
      scanUpcEnabled = styledAttributes.getBoolean(3, false)
      if (styledAttributes.hasValue(4)) {
        label = styledAttributes.getText(4).toString()
      }
      inputEditTextView?.apply {
        // Without these attributes, the field takes sentence-capitalised, auto-corrected text, and
        // the keyboard action defaults to search.
        inputType = styledAttributes.getInteger(1,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)
        imeOptions = styledAttributes.getInteger(2, EditorInfo.IME_ACTION_SEARCH)
      }
      // The typed array must be recycled only after all reads are done, and no attribute is read
      // after this point.
      styledAttributes.recycle()
    }
    // This runs after inflate because the listeners are attached to the inflated child views.
    setupListeners()
  }

  override val internalName: String get() =
    this.javaClass.name

  override fun hideProgress() {
    progressBar?.hideView()
  }

  override fun hideScanUpcButton() {
    scanUpcImageButton?.hideView()
  }

  override fun clearText() {
    // It goes through the text setter, so it does nothing if the input view is missing.
    text = ""
  }

  override fun hideClearButton() {
    clearImageButton?.hideView()
  }

  private fun onClearButtonClick(view: View) {
    presenter?.onClearClicked()
  }

  /**
   * Hides the keyboard first, then tells the presenter which action fired and whether it was the
   * search action. For example, IME_ACTION_SEARCH gives (actionId, true) and IME_ACTION_DONE gives
   * (actionId, false). Returning true marks the action as handled, so the default editor handling
   * does not run.
   */
  private fun onEditorAction(textView: EditTextView, v: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
    textView.hideKeyboard(true)
    presenter?.onImeAction(actionId, actionId == EditorInfo.IME_ACTION_SEARCH)
    return true
  }

  private fun onScanUpcButtonClick(view: View) {
    presenter?.onScanUpcClicked()
  }

  /**
   * Injection fills injectedPresenter. After that, attach gives the presenter this view together
   * with the scan flag read from the XML attributes.
   */
  fun injectDependencies(di: AppComponent) {
    di.injectSearchInputView(this)
    presenter?.attach(this, scanUpcEnabled)
  }

  fun setLoading(loading: Boolean) {
    // Only forwards to the presenter; the scanUpcEnabled field is not changed.
    if (loading) presenter?.onLoadingStarted()
    else presenter?.onLoadingFinished()
  }

  fun setOnImeActionListener(listener: (Int) -> Unit) {
    imeActionListener = listener
  }

  fun setOnScanUpcClickListener(listener: () -> Unit) {
    scanUpcClickListener = listener
  }

  fun setOnSearchListener(listener: (String) -> Unit) {
    searchListener = listener
  }

  fun setOnTextChangeListener(listener: (String) -> Unit) {
    textChangeListener = listener
  }

  /**
   * Text changes go to the presenter, not straight to textChangeListener. The host hears of them
   * only if the presenter calls notifyTextChange.
   */
  private fun setupListeners() {
    clearImageButton?.setOnClickListener { onClearButtonClick(it) }
    scanUpcImageButton?.setOnClickListener(::onScanUpcButtonClick)
    inputEditTextView?.apply {
      setOnTextChangeListener { presenter?.onQueryChanged(it) }
      setOnEditorActionListener { v, actionId, keyEvent ->
        onEditorAction(this, v, actionId, keyEvent)
      }
    }
  }

  override fun showClearButton() {
    clearImageButton?.showView()
  }

  /**
   * The presenter calls these notify methods back, and they do nothing while no host listener is
   * set.
   */
  override fun notifyImeAction(actionId: Int) {
    imeActionListener?.invoke(actionId)
  }

  override fun showProgress() {
    this.progressBar?.showView()
  }

  override fun showScanUpcButton() {
    scanUpcImageButton?.showView()
  }

  override fun notifyTextChange(query: String) {
    textChangeListener?.invoke(query)
  }

  override fun notifyScanUpcClick() {
    scanUpcClickListener?.invoke()
  }

  override fun notifySearch(query: String) {
    searchListener?.invoke(query)
  }
}
