/*
 * Names the list end, top or bottom, that a paging scroll listener watches.
 */
package com.melmenex.myhealth.ui.widgets.recyclerview

enum class Edge {
	TOP, BOTTOM
}
