/*
 * Declares a name a component reports for itself, possibly null.
 */
package com.melmenex.myhealth.ui.base

interface InternalNameProvider {

    val internalName: String?
}
