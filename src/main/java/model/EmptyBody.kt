package model

import com.google.gson.JsonObject

/**
 * A free-form JSON object body (form values, debug payloads): Gson's JsonObject.
 */
typealias EmptyBody = JsonObject
