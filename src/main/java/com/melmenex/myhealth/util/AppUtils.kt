package com.melmenex.myhealth.util

import android.util.Base64
import com.google.gson.GsonBuilder
import com.melmenex.myhealth.models.AccessTokenModel
import com.melmenex.myhealth.models.common.Named
import java.nio.charset.Charset
import org.json.JSONObject

/**
 * Returns the count as a string.
 * If it exceeds the maximum count, it's format to maxCount+
 */
fun formatCount(count: Int, maxCount: Int = 99): String =
    if (count > maxCount) "$maxCount+" else "$count"

/**
 * Converts the class to json
 */
fun toJson(classToBeSerialized: Any, type: Class<*>): String {
    // A new serializer is built on every call.
    return GsonBuilder().create().toJson(classToBeSerialized, type)
}

/**
 * Converts from json
 */
fun fromJson(jsonString: String, type: Class<*>): Any {
    return GsonBuilder().create().fromJson(jsonString, type)
}

/**
 * Formats the names as first last
 */
fun formatName(named: Named, reversed: Boolean = false): String =
    formatFullName(named.firstName, named.lastName, named.preferredName, reversed)

/**
 * Formats first, preferred (quoted) and last name; reversed puts the last name first
 */
fun formatFullName(
    firstName: String?,
    lastName: String?,
    preferredName: String? = null,
    reversed: Boolean = false
): String {
    val fName = firstName ?: ""
    val lName = lastName ?: ""
    val pName = preferredName ?: ""
    // Example: ("Ann", "Lee", "Annie") gives Ann "Annie" Lee, and reversed gives Lee, Ann "Annie".
    // Null parts become empty, so (null, "Lee") gives " Lee".
    return if (pName.isNotEmpty()) {
        if (reversed) {
            "$lName, $fName \"$pName\""
        } else {
            "$fName \"$pName\" $lName"
        }
    } else {
        if (reversed) {
            "$lName, $fName"
        } else {
            "$fName $lName"
        }
    }
}

/**
 * Concats two tokens into a single name
 */
fun concatTokens(first: String?, second: String?): String {
    val token1 = first ?: ""
    val token2 = second ?: ""
    // Tokens are joined with no separator after each passes through capitalizeFirstChar.
    if (token1.isEmpty() && token2.isEmpty()) return ""
    val words1 = token1.capitalizeFirstChar()
    val words2 = token2.capitalizeFirstChar()
    return words1 + words2
}

/**
 * Parses an access token
 */
fun parseAccessToken(accessToken: String): AccessTokenModel? {
    // The payload is the second dot-separated segment. A token without a dot returns null.
    val parts = accessToken.split(".")
    if (parts.size > 1) {
        // Invalid base64 throws here. A payload without a "features" object makes getJSONObject
        // throw a JSONException.
        val decodedBytes = Base64.decode(parts[1], Base64.URL_SAFE)
        val tokenString = String(decodedBytes, Charset.forName("UTF-8"))
        val json = JSONObject(tokenString)
        val userClaims = json.getJSONObject("features")
        val userClaimKeys = mutableListOf<String>()
        val userClaimsIterator = userClaims.keys()
        while (userClaimsIterator.hasNext()) {
            userClaimKeys.add(userClaimsIterator.next())
        }
        val username = json.optString("username")
        val scope = json.optString("scope")
        // Absent fields give defaults: NaN for auth_time, 0 for exp and "" for username and scope.
        val authTime = json.optDouble("auth_time")
        val expiry = json.optInt("exp")
        return AccessTokenModel(
            username,
            scope,
            authTime,
            expiry,
            userClaimKeys
        )
    }
    return null
}
