/*
 * Three options for handling null source properties, each with a display title.
 */
package com.telsaria.ampjpb.action.creation.mapping.mapstruct

enum class NullPropertyMappingStrategy(val title: String) {
    SET_TO_NULL("Set to null"),
    SET_TO_DEFAULT("Set to default"),
    IGNORE("Ignore")
}
