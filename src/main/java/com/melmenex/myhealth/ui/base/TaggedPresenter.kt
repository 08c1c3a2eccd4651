package com.melmenex.myhealth.ui.base

/**
 * Same as Presenter, but attach also takes a caller-supplied tag string, which may be null.
 */
interface TaggedPresenter<V : InternalNameProvider> {
    fun attach(view: V, tag: String?)
    fun detach()
}
