package app.barcode

import android.app.Application
import app.careplan.recorder
import app.landing.AccountStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeManualInputPresenterTest {

    private val standIn = AccountStandIn().start()
    private val view = recorder<BarcodeManualInputView>()
    private val presenter = BarcodeManualInputPresenterImpl(standIn.dataManager, standIn.localizer, standIn.dispatcher)

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    @Test
    fun theScannerOpensWithItsCameraShownAndTheManualEntryHidesIt() {
        // BarcodeScanActivity: showManualEntry shows the camera's surface, hideTorchButton hides it.
        presenter.attach(view.view, 1536, true)
        assertTrue("showManualEntry" in view.names() && "hideTorchButton" !in view.names())
        // Clearing here keeps the attach calls out of the onStart assert.
        view.clear()
        presenter.onStart()
        assertTrue("hideTorchButton" in view.names() && "showManualEntry" !in view.names())
        view.clear()
        // applyDefaultLayout brings back the state seen right after attach.
        presenter.applyDefaultLayout()
        assertTrue("showManualEntry" in view.names() && "hideTorchButton" !in view.names())
    }
}
