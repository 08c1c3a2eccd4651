/*
 * Group leader record, linked to a person through individualId and carrying an email contact.
 */
package com.melmenex.myhealth.models.individualgroups

class Leader(
        val email: String,
        val firstName: String,
        val id: String,
        val individualId: String,
        val lastName: String
)
