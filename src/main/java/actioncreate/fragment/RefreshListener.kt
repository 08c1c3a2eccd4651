/*
 * Single no-argument callback invoked for a refresh event on the implementer.
 */
package actioncreate.fragment

interface RefreshListener {
    fun onRefresh()
}
