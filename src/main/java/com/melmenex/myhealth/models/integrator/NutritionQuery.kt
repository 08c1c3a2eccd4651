/*
 * Base type for nutrition queries; each subclass must supply a state string.
 */
package com.melmenex.myhealth.models.integrator

abstract class NutritionQuery {
    abstract val state: String
}
