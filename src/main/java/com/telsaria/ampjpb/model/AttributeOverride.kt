/*
 * Holds column settings for an overridden attribute, with defaults of nullable, not unique, length
 * 255, and zero precision and scale.
 */
package com.telsaria.ampjpb.model

/**
 * From @Column annotation
 */
class AttributeOverride(var name: String, var column: String) {
    var isNullable: Boolean = true
    var isUnique: Boolean = false
    var length: Int = 255
    var columnDefinition: String? = ""
    var precision: Int = 0
    var scale: Int = 0

    /**
     * Shallow copy with only most common properties
     */
    fun copy(): AttributeOverride {
        // Precision and scale are not copied, so the copy keeps their zero defaults.
        val attributeOverride = AttributeOverride(name, column)
        with(attributeOverride) {
            isNullable = this@AttributeOverride.isNullable
            isUnique = this@AttributeOverride.isUnique
            length = this@AttributeOverride.length
            columnDefinition = this@AttributeOverride.columnDefinition
        }
        return attributeOverride
    }

}
