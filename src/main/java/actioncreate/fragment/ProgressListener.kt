/*
 * Single callback that passes a new integer progress value to the listener.
 */
package actioncreate.fragment

interface ProgressListener {
    fun onProgressChanged(progress: Int)
}
