/*
 * String constants for the choiceType values that number and string field schemas carry.
 */
package com.melmenex.myhealth.models.common.form

/**
 * Only the companion constants are used, and the class itself declares no other members.
 */
class FieldSchemaChoiceType {
  companion object {
    const val Checklist: String = "Checklist"
    const val Date: String = "Date"
    const val Datetime: String = "Datetime"
    const val Select: String = "Select"
    const val IndividualGroup: String = "IndividualGroup"
    const val ProviderOnlyIndividualGroup: String = "ProviderOnlyIndividualGroup"
    const val RegularIndividualGroup: String = "RegularIndividualGroup"
  }
}
