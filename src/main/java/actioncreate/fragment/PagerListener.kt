/*
 * Callbacks for a page selected by index, plus separate page-start and page-end events.
 */
package actioncreate.fragment

interface PagerListener {
    fun onPageSelected(page: Int)

    fun onPageStart()

    fun onPageEnd()
}
