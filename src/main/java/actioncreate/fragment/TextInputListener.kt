/*
 * Two text callbacks: one for input as it arrives, one for submitted text.
 */
package actioncreate.fragment

interface TextInputListener {
    fun onInput(text: String)
    fun onSubmit(text: String)
}
