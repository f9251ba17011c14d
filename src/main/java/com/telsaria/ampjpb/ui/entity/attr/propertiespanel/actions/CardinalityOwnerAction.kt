/*
 * Derives the form's "owner" flag from the selected cardinality each time the action fires, so the
 * flag follows the kind of relationship.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction

class CardinalityOwnerAction(val props: JpaAttributeForm, val entity: Entity) : PropertyAction {

    override fun fire(propertyId: String?) {
        // Mapped superclasses are always marked as owner, before cardinality is even read.
        if (entity.isMappedSuperclass) {
            props.setPropertyValue("owner", true)
            return
        }
        val cardinality = props.getPropertyValue("cardinality") as EntityAttribute.Cardinality? ?: return
        // One-to-many clears owner, while one-to-one and many-to-many set it; any other value, or
        // a null one, leaves it unchanged.
        when (cardinality) {
            EntityAttribute.Cardinality.ONE_TO_MANY -> props.setPropertyValue("owner", false)
            EntityAttribute.Cardinality.ONE_TO_ONE, EntityAttribute.Cardinality.MANY_TO_MANY -> props.setPropertyValue("owner", true)
            else -> {
            }
        }
    }
}
