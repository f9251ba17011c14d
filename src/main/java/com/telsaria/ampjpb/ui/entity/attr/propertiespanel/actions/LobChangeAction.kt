/*
 * Ties the "length" field to the "lob" checkbox: a LOB shows "Unlimited" and locks length,
 * otherwise length resets to "255" and becomes editable.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions

import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction

class LobChangeAction(val props: JpaAttributeForm) : PropertyAction {

    override fun fire(propertyId: String) {
        // The lob value must be non-null here, because the cast to Boolean fails otherwise.
        val lobValue = props.getPropertyValue("lob") as Boolean
        props.setPropertyValue("length", if (lobValue) "Unlimited" else "255")
        props.setEnabledField("length", lobValue.not())
    }
}
