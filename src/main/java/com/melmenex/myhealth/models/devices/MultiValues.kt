/*
 * Holds values as nested integer lists, an outer list of inner lists.
 */
package com.melmenex.myhealth.models.devices

data class MultiValues(val values: List<List<Int>>)
