/*
 * Wraps a non-null list of Tile entries under one data field.
 */
package com.melmenex.myhealth.models.dorreza

data class TilesResponse(
    val data: List<Tile>
)
