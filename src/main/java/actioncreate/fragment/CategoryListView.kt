/*
 * View contract for showing, emptying or clearing a list of ActionCategoryItem rows.
 */
package actioncreate.fragment

interface CategoryListView {
    fun showEmpty()
    fun showCategories(categories: List<ActionCategoryItem>)

    fun clearCategories()
}
