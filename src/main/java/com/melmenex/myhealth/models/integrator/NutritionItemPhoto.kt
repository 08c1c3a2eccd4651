/*
 * Carries an item's image references; thumb is non-null, while highres and isUserUploaded may be
 * null.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionItemPhoto(
    val highres: String? = null,
    val isUserUploaded: Boolean? = null,
    val thumb: String = "",
)
