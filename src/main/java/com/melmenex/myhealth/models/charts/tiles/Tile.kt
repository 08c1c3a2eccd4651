/*
 * Wraps each tile's data in one of three sealed subclasses, each tagged by a default type string.
 */
package com.melmenex.myhealth.models.charts.tiles

/**
 * Being sealed, a when over Tile can be exhaustive without an else branch.
 */
sealed class Tile(type: String) {
    data class StandardTile(
        val data: StandardTileData,
        val type: String = "standard"
    ) : Tile(type)

    data class FeelingEntryTile(
        val data: FeelingEntryTileData,
        val type: String = "feeling_entry"
    ) : Tile(type)

    data class MedicationsEntryTile(
        val data: MedicationsEntryTileData,
        val type: String = "medications_entry"
    ) : Tile(type)

}
