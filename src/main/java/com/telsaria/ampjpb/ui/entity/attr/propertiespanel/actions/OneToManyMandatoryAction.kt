/*
 * Controls the "mandatory" field for one-to-many attributes, showing and enabling it only when the
 * association uses a unidirectional join column.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction

class OneToManyMandatoryAction(val props: JpaAttributeForm) : PropertyAction {

    override fun fire(propertyId: String) {
        val cardinality = props.getPropertyValue("cardinality") as EntityAttribute.Cardinality?
        if (cardinality != EntityAttribute.Cardinality.ONE_TO_MANY) {
            return
        }
        val mappingType = props.getPropertyValue("associationType") as AssociationType?
        props.setVisibleField("mandatory", mappingType == AssociationType.JoinColumnUnidirectional)
        props.setEnabledField("mandatory", mappingType == AssociationType.JoinColumnUnidirectional)
    }
}
