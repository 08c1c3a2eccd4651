/*
 * Base type for quick-add entries; each subclass supplies its own type string.
 */
package com.melmenex.myhealth.models.showboat

abstract class QuickAddType {
    abstract val type: String
}
