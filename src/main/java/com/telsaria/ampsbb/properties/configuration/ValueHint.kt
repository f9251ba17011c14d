/*
 * Immutable pair of a hint value and an optional description, created by Jackson from the JSON
 * fields "value" and "description".
 */
package com.telsaria.ampsbb.properties.configuration

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class ValueHint
@JsonCreator
constructor(
    @param:JsonProperty("value") val value: String,
    @param:JsonProperty("description") val description: String?) {
}
