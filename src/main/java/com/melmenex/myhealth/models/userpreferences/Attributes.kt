/*
 * Holds a user's preference settings: chart ordering lists by key, optional locale fields and an
 * optional list of per-individual preferences that can be looked up by id.
 */
package com.melmenex.myhealth.models.userpreferences

data class Attributes (
        val chartOrdering: Map<String, List<String>>,
        val locale: String? = null,
        val localeExplicit: Boolean? = null,
        val individualPreferences: List<IndividualPreferences>? = null
) {
    fun findIndividualPreference(individualId: String): IndividualPreferences? {
        // Returns null when the list is null or empty or no entry matches; with duplicate ids, the
        // first match in list order wins.
        return individualPreferences?.let {
            for (preferences in it) {
                if (individualId == preferences.id) {
                    return preferences
                }
            }
            return null
        }
    }
}
