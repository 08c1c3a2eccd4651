/*
 * Pairs a tile's TileData payload with a plain string type.
 */
package com.melmenex.myhealth.models.dorreza

data class Tile(
    val data: TileData,
    val type: String
)
