/*
 * Lets one JSON field hold either a nested Schema object or a boolean flag, returning Object as
 * Schema, Boolean or null.
 */
package com.telsaria.ampintellij.kubernetes.schema

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

class SchemaOrBooleanDeserializer @JvmOverloads constructor(vc: Class<*>? = null) : StdDeserializer<Any>(vc) {
    override fun deserialize(parser: JsonParser, context: DeserializationContext): Any? {
        // For non-object tokens, strict parsing turns "true" into true and "false" into false,
        // while anything else yields null.
        return if (parser.currentToken() == JsonToken.START_OBJECT) parser.readValueAs(Schema::class.java) else parser.text?.toBooleanStrictOrNull()
    }
}
