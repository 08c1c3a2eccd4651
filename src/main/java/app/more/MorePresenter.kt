/*
 * Presenter callbacks the More screen raises for selections and broadcasts.
 */
package app.more

import com.melmenex.myhealth.ui.base.Presenter

interface MorePresenter : Presenter<MoreView> {
	
		fun onSectionSelected(internalName : String)
		
		fun onNotificationReceived()
		
		fun onNavigationChanged()
	}
