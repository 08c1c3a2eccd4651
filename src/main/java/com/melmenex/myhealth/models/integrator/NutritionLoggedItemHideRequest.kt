/*
 * Holds just the individualId, the only field this hide request carries.
 */
package com.melmenex.myhealth.models.integrator

data class NutritionLoggedItemHideRequest(val individualId: String)
