/*
 * Wraps the list of options carried in a resource's attributes.
 */
package com.melmenex.myhealth.models

import com.melmenex.myhealth.models.common.Option

data class Attributes(
    val options: ArrayList<Option>
)
