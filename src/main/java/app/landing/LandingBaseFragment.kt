/*
 * Routes localization and the loading indicator to the hosting LandingActivity; under any other
 * host, loading calls do nothing and localize returns an empty string.
 */
package app.landing

import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.landing.LandingActivity

open class LandingBaseFragment : ImagePickerFragment() {

    override fun localize(id: Int, params: Map<String, String>?) = landingActivity?.localize(id, params).orEmpty()

    override fun showLoading() {
        landingActivity?.showLoading()
    }

    override fun hideLoading() {
        landingActivity?.hideLoading()
    }

    internal val landingActivity: LandingActivity? get() = activity as? LandingActivity
}
