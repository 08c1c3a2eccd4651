/*
 * A named ArrayList of strings; create copies a given list into a new instance.
 */
package com.melmenex.myhealth.models.common

class ListOfStrings : ArrayList<String>() {
    companion object {
        fun create(list: List<String>) = ListOfStrings().apply { addAll(list) }
    }
}
