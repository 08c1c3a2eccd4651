/*
 * Lists what the More presenter may ask of its view: fill in header content and section rows, read
 * navigation settings, leave for the landing screen, or open a listed screen.
 */
package app.more

import app.moresection.MoreSection
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface MoreView : InternalNameProvider, ErrorHandler {
	
		fun setDisclaimer(disclaimer : String?)
		
		fun setLogoUrl(url : String)
		
		fun setLogoResource(id : Int)
		
		fun setVersion(version : String)
		
		fun setSections(sections : List<MoreSection>)
	
		/**
		 * May return null; the fragment does so when it built no navigation store.
		 */
		fun getNavigation(individualId : String) : MobileNavigation?
		
		fun returnToLanding()
		
		fun showActions()
		
		fun showAppointments()
		
		fun showSynoDor()
		
		fun showChallenges()
		
		fun showConnectedDevices()
		
		fun showDorreZa()
		
		fun showHelpCenter()
		
		fun showJournal()
		
		fun showLearning()
		
		fun showMedications()
		
		fun showMessageChannels()
		
		fun showMyAccount()
		
		fun showNotifications()
		
		fun showNutrition()
		
		fun showSettings()
		
		fun showSurveys()
		
		fun showTestResults()
		
		fun showTodos()
	}
