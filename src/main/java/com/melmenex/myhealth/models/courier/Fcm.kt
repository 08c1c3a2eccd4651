/*
 * Abstract base for every notification payload, requiring each subtype to supply a title and a
 * body.
 */
package com.melmenex.myhealth.models.courier

abstract class Fcm {
    abstract val title: String
    abstract val body: String
}
