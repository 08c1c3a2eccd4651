/*
 * Defines the two medication status strings; the inactive status is the text "stopped".
 */
package com.melmenex.myhealth.models.caredb

const val MEDICATION_ACTIVE = "active"

const val MEDICATION_INACTIVE = "stopped"
