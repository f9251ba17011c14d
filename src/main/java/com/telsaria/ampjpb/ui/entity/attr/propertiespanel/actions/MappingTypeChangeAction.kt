/*
 * Refreshes the form when the association type changes. The chosen type first updates the form
 * itself, then the "column" field is shown only for the two join-column types.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction

class MappingTypeChangeAction(val props: JpaAttributeForm) : PropertyAction {

    override fun fire(propertyId: String) {
        val associate = props.getPropertyValue("associationType") as AssociationType?
        associate?.updateForm(props)
        // A null type is not in the list, so column is hidden.
        props.setVisibleField("column", listOf(AssociationType.JoinColumnMappedBy, AssociationType.JoinColumnUnidirectional).contains(associate))
    }
}
