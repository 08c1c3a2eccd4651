/*
 * Combines the screen presenter contract with item rendering for result rows.
 */
package testresults

import app.ui.list.ItemBinder
import app.ui.list.ItemPresenter
import com.melmenex.myhealth.ui.base.Presenter

interface TestResultsPresenter : Presenter<TestResultsView>, ItemPresenter<@JvmSuppressWildcards ItemBinder<TestResultsItem>>
