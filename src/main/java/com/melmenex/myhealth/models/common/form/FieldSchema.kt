/*
 * Abstract base for form field schemas; Gson picks the concrete subclass from the JSON "type"
 * property.
 */
package com.melmenex.myhealth.models.common.form

abstract class FieldSchema
