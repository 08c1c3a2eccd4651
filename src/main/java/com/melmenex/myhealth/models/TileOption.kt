/*
 * Pairs an icon and a text label with a numeric value.
 */
package com.melmenex.myhealth.models

data class TileOption(val icon: String, val text: String, val value: Double)
