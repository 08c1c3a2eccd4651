/*
 * View contract for a tile screen with a spinner, banner and user first name, a data-source choice
 * dialog, favourite and other tile lists, and two toggle enablers. It also inherits the naming and
 * error-handling contracts.
 */
package app.dorreza

import com.melmenex.myhealth.models.dorreza.Tile
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import app.common.data.SelectOption

interface DorreZaView : InternalNameProvider, ErrorHandler {

    fun showDataSourceDialog(title: String, options: List<SelectOption<String>>, selectedValue: String)

    fun enableShowOnlyFavoritesToggle()

    /**
     * showOtherTiles and showFavoriteTiles take MutableList, so the implementer can alter the
     * caller's list in place.
     */
    fun showOtherTiles(tiles: MutableList<Tile>)

    fun showFavoriteTiles(tiles: MutableList<Tile>)

    fun hideSpinner()

    fun showSpinner()

    fun hideOtherTiles()

    fun showUserFirstName(userFirstName: String)

    fun showBanner(message: String)
    fun enableShowAllToggle()
}
