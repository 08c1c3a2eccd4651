/*
 * Single callback that receives search query text as a plain string.
 */
package actioncreate.fragment

interface SearchListener {
    fun onQuery(query: String)
}
