@file:JvmName("FormSchemaKt")

package com.melmenex.myhealth.models.common.form

import com.google.gson.typeadapters.RuntimeTypeAdapterFactory

// Registers the FieldSchema subtypes by the value of the JSON "type" property.
@Suppress("ktlint:standard:filename")
fun buildFieldSchemaAdapterFactory(): RuntimeTypeAdapterFactory<FieldSchema> =
  RuntimeTypeAdapterFactory.of(FieldSchema::class.java, "type")
    .registerSubtype(FieldSchemaNumber::class.java, "number")
    .registerSubtype(FieldSchemaString::class.java, "string")
    .registerSubtype(FieldSchemaBoolean::class.java, "boolean")
    .registerSubtype(FieldSchemaUnknown::class.java, "")
