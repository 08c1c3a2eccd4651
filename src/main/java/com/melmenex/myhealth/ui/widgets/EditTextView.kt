/*
 * A Material text field that registers itself as its own TextWatcher and long-click listener. It
 * forwards each text change to one optional String callback and reformats input as a US phone
 * number when the input type is exactly TYPE_CLASS_PHONE. It also shows or hides the soft keyboard
 * on request, and it drops focus when Back is released before the input method handles the key.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.textfield.TextInputEditText

class EditTextView : TextInputEditText, TextWatcher, View.OnLongClickListener {

    private var textChangeListener : ((String) -> Unit)? = null

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // This runs before afterTextChanged, so the callback gets the text as typed, not the
        // phone-formatted form.
        dispatchTextChange(text.toString());
    }

    private fun dispatchTextChange(text: String) {
        textChangeListener?.invoke(text)
    }

    fun setOnTextChangeListener(listener: (String) -> Unit) {
        textChangeListener = listener
    }

    override fun afterTextChanged(editable: Editable?) {
        // Unregistering first stops the setText below from re-entering this method. It also means
        // the formatted text is never sent to the callback.
        removeTextChangedListener(this)
        // The check is exact equality, so a phone input type combined with any flag skips
        // formatting.
        if(inputType == InputType.TYPE_CLASS_PHONE){
            val phoneNumber= text.toString()
            val phoneNumberFormatted = PhoneNumberUtils.formatNumber(phoneNumber, "US")
            if (phoneNumberFormatted != null) {
                val beforelength = phoneNumber.length
                val afterlength = phoneNumberFormatted.length
                val offset = selectionStart
                setText(phoneNumberFormatted)
                // Shifts the cursor by the change in length. A cursor at 7 in a 7-character string
                // that formats to 8 characters moves to 8. Both branches end up clamped to
                // 0..afterlength.
                val selection = offset + (afterlength - beforelength)
                if (selection in 0..afterlength) {
                    setSelection(selection)
                } else {
                    setSelection(selection.coerceIn(0, afterlength))
                }
            }
        }
        addTextChangedListener(this)
    }

    override fun onLongClick(view: View?): Boolean {
        view?.requestFocus()
        // Returning false lets the view's default long-press handling run after focus is
        // requested.
        return false;
    }

    /**
     * Focus is always cleared; the keyboard is hidden only when the flag is true.
     */
    fun hideKeyboard(clearFocus: Boolean) {
        clearFocus()

        if(clearFocus) {
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    fun showKeyboard() {
        isFocusableInTouchMode = true
        requestFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {

        when {

            event?.keyCode == KeyEvent.KEYCODE_BACK  -> {

                if (event?.action == KeyEvent.ACTION_UP) {
                    clearFocus()
                }
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * This is the only constructor, so the view can be created only with an AttributeSet.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addTextChangedListener(this)
        setOnLongClickListener(this)
    }
}
