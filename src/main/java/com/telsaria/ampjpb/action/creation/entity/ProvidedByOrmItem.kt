/*
 * Sequence choice that leaves ID generation to the ORM, so doUpdate changes nothing.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel

class ProvidedByOrmItem : SequenceItem() {

    override val name: String = "<Provided by ORM>"

    override fun doUpdate(attribute: EntityAttributeModel, entity: EntityModel) {

    }

    /**
     * Equality uses only the type and the fixed name, so all instances are equal and share one
     * hash.
     */
    override fun equals(other: Any?): Boolean {
        return other is ProvidedByOrmItem && name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
