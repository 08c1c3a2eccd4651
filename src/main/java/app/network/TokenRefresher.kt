package app.network

import app.api.IdentityApi
import app.prefs.PrefKey
import app.prefs.SessionRepository
import com.melmenex.myhealth.models.identity.RefreshTokenRequest
import java.io.IOException
import kotlinx.coroutines.sync.Mutex

/**
 * Gets a new access token for the stored refresh token. Callers hold [mutex] while refreshing, so
 * only one refresh runs at a time.
 */
class TokenRefresher(
    private val prefs: SessionRepository,
    private val identity: () -> IdentityApi
) {
    val mutex = Mutex()

    /**
     * Stores the new tokens and returns true, or returns false when there is no refresh token or
     * the backend refuses it.
     */
    suspend fun refreshToken(): Boolean {
        val refreshToken = prefs.getStringOrNull(PrefKey.REFRESH_TOKEN) ?: return false
        return try {
            val response = identity().refreshToken(RefreshTokenRequest(refreshToken)).execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                prefs.setString(PrefKey.ACCESS_TOKEN, body.accessToken)
                body.refreshToken?.let { prefs.setString(PrefKey.REFRESH_TOKEN, it) }
                true
            } else {
                false
            }
        } catch (e: IOException) {
            false
        }
    }
}
