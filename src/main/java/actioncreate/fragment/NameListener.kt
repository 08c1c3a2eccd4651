/*
 * Single callback that receives an updated name as a string.
 */
package actioncreate.fragment

interface NameListener {
    fun onNameChanged(name: String)
}
