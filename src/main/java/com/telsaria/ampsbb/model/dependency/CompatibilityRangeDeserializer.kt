/*
 * Lets Jackson read a CompatibilityRange from a JSON string by handing its text to
 * CompatibilityRange.parse; a null value makes the !! throw, and malformed text throws from parse.
 */
package com.telsaria.ampsbb.model.dependency

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

internal class CompatibilityRangeDeserializer : JsonDeserializer<CompatibilityRange>() {

    override fun deserialize(parser: JsonParser, context: DeserializationContext?): CompatibilityRange {
        val stringValue = parser.valueAsString
        return CompatibilityRange.parse(stringValue!!)
    }
}
