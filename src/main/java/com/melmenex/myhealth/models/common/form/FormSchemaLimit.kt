/*
 * Limit rule given as lhs, op and rhs strings, plus error text.
 */
package com.melmenex.myhealth.models.common.form

data class FormSchemaLimit(
  val error: String,
  val lhs: String,
  val op: String,
  val rhs: String
)
