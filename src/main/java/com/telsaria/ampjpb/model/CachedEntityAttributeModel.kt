/*
 * An EntityAttributeModel whose equality and hash code depend only on name and column, so two
 * instances with the same pair act as the same map key or set entry.
 */
package com.telsaria.ampjpb.model

class CachedEntityAttributeModel : EntityAttributeModel {
    constructor()

    constructor(name: String?, type: Datatype?, mappingType: EntityAttribute.MappingType?, column: String?) : super(name, type, mappingType, column)

    constructor(name: String?, type: Datatype?, mappingType: EntityAttribute.MappingType?, column: String?, cardinality: EntityAttribute.Cardinality?) : super(name, type, mappingType, column, cardinality)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing runtime classes keeps other EntityAttributeModel subtypes unequal, which keeps
        // equals symmetric.
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as EntityAttributeModel

        return name == that.name && column == that.column
    }

    override fun hashCode(): Int {
        var result = if (name != null) name.hashCode() else 0
        // Uses the usual 31-multiplier combination, where a null name or column contributes 0.
        result = 31 * result + if (column != null) column.hashCode() else 0
        return result
    }
}
