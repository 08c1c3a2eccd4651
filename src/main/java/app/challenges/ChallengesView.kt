/*
 * Defines the callbacks the presenter uses to redraw one status's list or open a challenge by id.
 */
package app.challenges

import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ChallengesView : InternalNameProvider, ErrorHandler {

    fun refreshList(status: String)

    fun openChallenge(challengeId: String)

}
