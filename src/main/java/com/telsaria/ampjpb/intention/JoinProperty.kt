/*
 * Pairs a property name with a LEFT or INNER join kind.
 */
package com.telsaria.ampjpb.intention

class JoinProperty(val propertyName: String, val type: Type) {
    enum class Type {
        LEFT,
        INNER
    }
}
