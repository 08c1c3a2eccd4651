/*
 * Marker type, so patch operations of different value types share one list.
 */
package com.melmenex.myhealth.models

interface PatchModel {
}
