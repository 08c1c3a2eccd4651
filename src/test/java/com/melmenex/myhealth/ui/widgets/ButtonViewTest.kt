/*
 * Builds a ButtonView from a themed activity with a start drawable and the primary flavor given as
 * XML attributes, calls setButtonComplete(false), and checks that the inner buttonViewButton still
 * has a drawable at compoundDrawablesRelative index 0, the start position.
 */
package com.melmenex.myhealth.ui.widgets

import android.app.Application
import android.widget.Button
import app.landing.themedActivity
import com.centivo.participant.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ButtonViewTest {

    @Test
    fun aPrimaryButtonKeepsItsStartDrawableWhenStyled() {
        val activity = themedActivity()
        // The AttributeSet is built as if the view came from a layout, so the constructor's
        // attribute parsing runs.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.drawableStart, "@drawable/ic_check")
            .addAttribute(R.attr.buttonViewFlavor, "primary")
            .build()
        val view = ButtonView(activity, attrs)

        view.setButtonComplete(false)

        assertNotNull(view.findViewById<Button>(R.id.buttonViewButton).compoundDrawablesRelative[0])
    }
}
