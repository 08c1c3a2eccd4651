/*
 * Lets listeners subscribe to, and leave, a feed of permission results.
 */
package permissions

interface PermissionResultSource {
    fun addListener(listener: PermissionResultListener)
    fun removeListener(listener: PermissionResultListener)
}
