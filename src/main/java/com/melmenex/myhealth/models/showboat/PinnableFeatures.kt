/*
 * Converts page names to the feature keys used for pinning, and converts those keys back to pages.
 * Both functions use the same ten private constants, so each of those pages maps to a key and back
 * to the same page. Input that matches nothing gives an empty string or Page.Unknown.
 */
package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.analytics.Page

class PinnableFeatures {
    companion object{
        private const val ACTIONS = "actions"
        private const val APPOINTMENTS = "appointments"
        private const val CARE_PLANS = "care-plans"
        private const val CHALLENGES = "challenges"
        private const val JOURNAL = "journal"
        private const val LEARNING = "learning"
        private const val MEDICATIONS = "medications"
        private const val NUTRITION = "nutrition"
        private const val TEST_RESULTS = "test-results"
        private const val TODOS = "todos"

        /**
         * Compares the argument with each Page's name. For example, Page.Journal.name gives
         * "journal", and any unmatched string gives "" instead of an error.
         */
        fun getFeature(pageName: String): String {
            return when(pageName){
                Page.Actions.name -> ACTIONS
                Page.Appointments.name -> APPOINTMENTS
                Page.SynoDor.name -> CARE_PLANS
                Page.Challenges.name -> CHALLENGES
                Page.Journal.name -> JOURNAL
                Page.Learning.name -> LEARNING
                Page.Medications.name -> MEDICATIONS
                Page.NutritionLog.name -> NUTRITION
                Page.TestResults.name -> TEST_RESULTS
                Page.Todos.name -> TODOS
                else -> ""
            }
        }

        /**
         * Reverses getFeature, so "care-plans" gives Page.SynoDor. An unknown key gives
         * Page.Unknown, and so does the "" that getFeature returns.
         */
        fun getPage(feature: String): Page {
            return when(feature){
                TEST_RESULTS -> Page.TestResults
                JOURNAL -> Page.Journal
                ACTIONS -> Page.Actions
                NUTRITION -> Page.NutritionLog
                TODOS -> Page.Todos
                CARE_PLANS -> Page.SynoDor
                CHALLENGES -> Page.Challenges
                APPOINTMENTS -> Page.Appointments
                LEARNING -> Page.Learning
                MEDICATIONS -> Page.Medications
                else -> Page.Unknown
            }
        }
    }
}
