/*
 * Refreshes the association type field when a mapping property changes. For an embeddable with
 * many-to-many cardinality it hides that field. Otherwise it reloads the field's choices from
 * AssociationType.getAvailable, which casts the model to Entity.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.MappingTypeField

class UpdateMappingTypeAction(private val props: JpaAttributeForm, val entity: EntityModel) : PropertyAction {

    override fun fire(propertyId: String) {
        // In an embeddable, many-to-many hides the association type choice and leaves its items as
        // they are.
        if (entity.isEmbeddable && props.getPropertyValue<Any>("cardinality") == EntityAttribute.Cardinality.MANY_TO_MANY) {
            // This branch never makes the field visible again, and the other branch does not
            // either.
            props.setVisibleField("associationType", false)
        } else {
            (props.getField("associationType") as MappingTypeField?)?.setItems(AssociationType.getAvailable(props, entity as Entity), true)
        }
    }

}
