/*
 * Holds the settings of a map key column, starting from not unique, not nullable, ORDINAL enums
 * and EntityAttribute's default length.
 */
package com.telsaria.ampjpb.model

class MapKeyColumn(
        val name: String
) {

    var isUnique = false

    var isNullable = false

    var columnDefinition: String? = null

    var length = EntityAttribute.DEFAULT_LENGTH

    var precision = 0

    var scale = 0

    var enumType = EntityAttribute.EnumType.ORDINAL
}
