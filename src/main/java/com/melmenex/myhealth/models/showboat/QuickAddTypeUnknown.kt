/*
 * Quick-add entry that carries no data and holds only a type string.
 */
package com.melmenex.myhealth.models.showboat

class QuickAddTypeUnknown(
    override val type: String = ""
) : QuickAddType()
