/*
 * Carries an application error as EventData: a code plus free-text detail.
 */
package com.melmenex.myhealth.models.analytics

data class AppError constructor(val code:String, val detail:String) : EventData
