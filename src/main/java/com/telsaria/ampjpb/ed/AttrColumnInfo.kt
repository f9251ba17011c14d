/*
 * Describes how one entity attribute maps to a column. The name, mapping type, cardinality,
 * datatype and owner flag are fixed at construction. The converter, owner entity and generic flag
 * are set later through chainable with-methods.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import java.util.function.Function

class AttrColumnInfo(
    attributeName: String?,
    mappingType: EntityAttribute.MappingType?,
    cardinality: EntityAttribute.Cardinality?,
    attrType: Datatype?,
    isOwner: Boolean
) {
    /**
     * Setters are private, so after construction only the with-methods below can change state.
     */
    var attributeName: String? = null
        private set
    var converter: Function<String, String>? = null
        private set
    var mappingType: EntityAttribute.MappingType? = null
        private set
    var cardinality: EntityAttribute.Cardinality? = null
        private set
    var attrType: Datatype? = null
        private set
    var isOwner = false
        private set
    var ownerEntity: Entity? = null
        private set
    var isGenericType = false
        private set

    /**
     * Changes this instance and returns it rather than a copy, so every holder of the reference
     * sees the new converter.
     */
    fun withConverter(converter: Function<String, String>?): AttrColumnInfo {
        this.converter = converter
        return this
    }

    fun withOwnerEntity(ownerEntity: Entity?): AttrColumnInfo {
        this.ownerEntity = ownerEntity
        return this
    }

    fun withGenericType(isGenericType: Boolean): AttrColumnInfo {
        this.isGenericType = isGenericType
        return this
    }

    /**
     * Runs after the property initializers declared above it, so it replaces their null/false
     * defaults with the constructor arguments.
     */
    init {
        this.attributeName = attributeName
        this.mappingType = mappingType
        this.attrType = attrType
        this.cardinality = cardinality
        this.isOwner = isOwner
    }
}
