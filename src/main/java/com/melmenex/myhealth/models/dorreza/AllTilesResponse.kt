/*
 * Wraps the tile lists under the single data property of the response.
 */
package com.melmenex.myhealth.models.dorreza

data class AllTilesResponse(val data: AllTilesData)
