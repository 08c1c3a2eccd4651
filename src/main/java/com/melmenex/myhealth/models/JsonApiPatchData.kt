/*
 * Patch request body: resource type, id and a list of patch operations.
 */
package com.melmenex.myhealth.models

data class JsonApiPatchData(
    var type: String,
    var attributes: ArrayList<PatchModel>,
    var id: String
)
