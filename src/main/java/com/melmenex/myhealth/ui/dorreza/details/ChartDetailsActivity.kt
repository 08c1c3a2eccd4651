/*
 * Hosts a chart details fragment for the chart type given in the intent extra, and handles back
 * and up navigation around it. onCreate reads the type before the lazy property builds the
 * fragment from it. It then passes the fragment to the base activity and shows it with no back
 * entry. Back presses finish with an exit animation or pop the fragment stack.
 */
package com.melmenex.myhealth.ui.dorreza.details

import android.os.Bundle
import android.view.MenuItem
import app.dorreza.details.ChartDetailsFragment
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.util.showFragment
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.centivo.participant.R

class ChartDetailsActivity : BaseActivity() {

    companion object {

        private const val ARGUMENT_CHART_TYPE = "ARGUMENT_CHART_TYPE"

    }

    /**
     * Used when the intent has no extra. It must be set before viewModel is first read, because
     * the lazy block reads it only once.
     */
    private var chartType = "BodyMassLean"

    private val viewModel by lazy {
        ChartDetailsFragment.create(chartType)
    }

    override fun onBackPressed() {
        currentFragment?.let {
            // While the current fragment allows selection, back presses return early and do not
            // navigate.
            if (it.isSelectionAllowed) {
                return
            }
        }

        if (supportFragmentManager.backStackEntryCount <= 1) {
            finish()
            when {
                isVertical -> overridePendingTransition(
                    R.anim.fade_in,
                    R.anim.exit_to_bottom
                )

                else -> overridePendingTransition(
                    R.anim.fade_in,
                    R.anim.exit_to_right
                )
            }
        } else {
            popBackStackIfPossible()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chartType = intent.getStringExtra(ARGUMENT_CHART_TYPE) ?: "BodyMassLean"
        fragment = viewModel
        setContentView(R.layout.activity_chart_details)
        showFragment(viewModel, canGoBack = false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val navigationSuccessful = popBackStackIfPossible()
            if (!navigationSuccessful) finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
