/*
 * Form description: a string-keyed map of field schemas, order and required key lists, and
 * optional limits.
 */
package com.melmenex.myhealth.models.common.form

data class FormSchema(
  val limits: List<FormSchemaLimit>? = null,
  val order: List<String> = emptyList(),
  val properties: Map<String, FieldSchema> = emptyMap(),
  val required: List<String> = emptyList()
)
