/*
 * Joins the base presenter lifecycle for HomeFeedEditView with click handling on
 * QuickAccessItemView rows.
 */
package app.homefeed2

import app.quickaccess.QuickAccessItemView
import app.ui.list.ItemClickPresenter
import com.melmenex.myhealth.ui.base.Presenter

interface HomeFeedEditPresenter : Presenter<HomeFeedEditView>, ItemClickPresenter<QuickAccessItemView>
