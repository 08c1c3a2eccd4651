/*
 * Groups tiles into a required pinned list and a nullable list of other tiles.
 */
package com.melmenex.myhealth.models.dorreza

data class AllTilesData(val otherTiles: List<Tile>?, val pinnedTiles: List<Tile>)
