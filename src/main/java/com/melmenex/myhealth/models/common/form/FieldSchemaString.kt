package com.melmenex.myhealth.models.common.form

import rc.c_2

/**
 * Registered under "string"; every property except title is optional and stays null when omitted.
 */
class FieldSchemaString(
  val title: String,
  @field:c_2("choiceType")
  val choiceType: String? = null,
  val enum: List<String>? = null,
  @field:c_2("enumLabels")
  val enumLabels: List<String>? = null,
  val default: String? = null,
  val format: String? = null
) : FieldSchema()
