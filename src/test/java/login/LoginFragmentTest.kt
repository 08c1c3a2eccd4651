package login

import android.os.Looper
import android.view.View
import android.widget.EditText
import app.landing.AccountStandIn
import com.centivo.participant.R
import com.melmenex.myhealth.ui.landing.LandingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sign-in screen as the app hosts it, through MelmenexApp's component and the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {

    private val standIn = AccountStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun aPasswordTheScreenNoLongerHoldsIsNotLeftShowingWhenTheAppComesBack() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup()
        landing.get().findViewById<View>(R.id.landingFragmentSignIn).findViewById<View>(R.id.buttonViewButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val password = landing.get().findViewById<View>(R.id.loginFragmentPassword).findViewById<EditText>(R.id.passwordInputViewInput)
        password.setText("Sample-pass1")

        landing.pause().stop().restart().resume()

        // The presenter forgets the password when the screen comes back, so the field shows none.
        assertEquals("", password.text.toString())
    }
}
