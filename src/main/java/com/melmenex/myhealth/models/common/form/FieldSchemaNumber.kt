package com.melmenex.myhealth.models.common.form

import rc.c_2

/**
 * Registered under "number"; inclusive and exclusive bounds may both be set, and omitted ones stay
 * null.
 */
class FieldSchemaNumber(
  val title: String,
  @field:c_2("choiceType")
  val choiceType: String? = null,
  val enum: List<Double>? = null,
  @field:c_2("enumLabels")
  val enumLabels: List<String>? = null,
  @field:c_2("exclusiveMaximum")
  val exclusiveMaximum: Double? = null,
  @field:c_2("exclusiveMinimum")
  val exclusiveMinimum: Double? = null,
  val default: Double? = null,
  val maximum: Double? = null,
  val minimum: Double? = null
) : FieldSchema()
