/*
 * Callback contract delivering a permission request's code, names and matching grant results.
 */
package permissions

interface PermissionResultListener {
    fun onPermissionsResult(requestCode: Int, permissions: List<String>, grantResults: List<Int>)
}
