package com.melmenex.myhealth.models.showboat

/** A banner object used to inform and display an action button to the user */
sealed class Banner() {
    // Common properties
    abstract val description: String
    /**
     * Every subclass defaults these to empty strings and an empty map, so none is guaranteed to be
     * set.
     */
    abstract val organizationId: String
    abstract val messages: Map<String, String>
    abstract val message: String
    abstract val name: String
    abstract val type: String
}
