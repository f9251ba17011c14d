/*
 * A sequence choice that names an existing generator. Applying it switches the attribute to the
 * SEQUENCE strategy under that name. It copies the sequence name, initial value and allocation
 * size only where they are non-null, so the attribute keeps its current values for the rest.
 * Equality and hashing use only the name, so two items that differ only in their settings count as
 * the same item.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel

class ExistingItem(
        override val name: String,
        val sequenceName: String?,
        val initialValue: Int? = null,
        val allocationSize: Int? = null
) : SequenceItem() {

    /**
     * With this constructor, doUpdate sets only the strategy and the generator name.
     */
    constructor(name: String) : this(name, null, null, null)

    override fun doUpdate(attribute: EntityAttributeModel, entity: EntityModel) {
        attribute.generatedStrategy = EntityAttribute.GeneratedStrategy.SEQUENCE
        attribute.generatorName = name
        if (sequenceName != null)
            attribute.sequenceOrTableGeneratorName = sequenceName
        if (initialValue != null)
            attribute.initialValue = initialValue
        if (allocationSize != null)
            attribute.allocationSize = allocationSize
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExistingItem

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
