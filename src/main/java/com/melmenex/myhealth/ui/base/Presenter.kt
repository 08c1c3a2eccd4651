/*
 * Contract for presenters bound to one view through attach and detach.
 */
package com.melmenex.myhealth.ui.base

interface Presenter<V : InternalNameProvider> {
    fun attach(view: V)
    fun detach()
    fun isAttached(): Boolean
}
