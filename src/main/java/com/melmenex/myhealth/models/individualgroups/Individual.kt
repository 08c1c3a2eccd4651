/*
 * Holds one person's id, names and birth date, all required with no defaults.
 */
package com.melmenex.myhealth.models.individualgroups

class Individual (
        val birthDate: String,
        val firstName: String,
        val id: String,
        val lastName: String,
        val name: String
)
