/*
 * Builds a JSON object from a user record's attributes and adds the user's id, individual ID and
 * both tokens.
 */
package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.user.UserRecord
import com.google.gson.Gson
import com.google.gson.JsonObject

fun UserRecord.localStorageBlob(token: String, refreshToken: String): JsonObject =
    Gson().toJsonTree(attributes).also {
        // The added properties replace any attribute fields with the same names, because
        // addProperty overwrites existing keys.
        it.asJsonObject.addProperty("id", id)
        it.asJsonObject.addProperty("individualId", attributes.primaryIndividualId)
        it.asJsonObject.addProperty("token", token)
        it.asJsonObject.addProperty("refreshToken", refreshToken)
    }.asJsonObject
