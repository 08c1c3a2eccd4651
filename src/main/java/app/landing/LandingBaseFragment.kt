package app.landing

import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.landing.LandingActivity

/**
 * Sends localization and loading calls to the host. They do nothing, or return an empty string,
 * when the host is not a LandingActivity.
 */
open class LandingBaseFragment : ImagePickerFragment() {

    override fun localizeString(resId: Int, replacements: Map<String, String>?) = getLandingActivity()?.localize(resId, replacements).orEmpty()

    override fun showLoading() {
        getLandingActivity()?.showLoading()
    }

    override fun hideLoading() {
        getLandingActivity()?.hideLoading()
    }

    protected fun getLandingActivity(): LandingActivity? = activity as? LandingActivity
}
