package app.landing

import com.melmenex.myhealth.models.identity.LoginResponse
import app.prefs.PrefKey
import app.prefs.SessionRepository

/**
 * Saves login response data to the prefs and returns id of the currentIndividual
 * (which is saved as primaryIndividual).
 */
fun saveLogin(resp: LoginResponse, prefs: SessionRepository): String {
    prefs.setString(PrefKey.ACCESS_TOKEN, resp.accessToken)
    prefs.setString(PrefKey.CURRENT_INDIVIDUAL_ID, resp.individual.id)
    // The same id is stored as both current and primary individual.
    prefs.setString(PrefKey.PRIMARY_INDIVIDUAL_ID, resp.individual.id)
    // Without a refresh token in the response, any stored one is left unchanged.
    resp.refreshToken?.let { prefs.setString(PrefKey.REFRESH_TOKEN, it) }
    prefs.setString(PrefKey.USER_ID, resp.userId)
    prefs.setString(PrefKey.USER_EMAIL, resp.email)
    prefs.setStringList(PrefKey.ORGANIZATIONS, resp.organizations)
    prefs.setString(PrefKey.FIRST_NAME, resp.firstName)
    prefs.setString(PrefKey.LAST_NAME, resp.lastName)
    return resp.individual.id
}
