/*
 * Callbacks that carry a colour as separate red, green and blue integers.
 */
package actioncreate.fragment

interface ColorListener {

    fun onColorChanged(r: Int, g: Int, b: Int)

    fun onColorPicked(r: Int, g: Int, b: Int)

}
