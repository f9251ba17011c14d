/*
 * Keeps the attribute-overrides field in step with the chosen "type". Each time it fires, it
 * reloads the field from the attribute and enables the field's table only while a type is
 * selected.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.entity.attr.AttributeForm
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.AttributePropertiesPanel
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.AttributeOverridesField

class JpaAttributeOverridesAction(private val panel: AttributePropertiesPanel, private val props: AttributeForm<*>, private val attributeItem: EntityAttributeBean, private val isCheckBox: Boolean = false) : PropertyAction {

    override fun fire(propertyId: String) {
        val type = props.getPropertyValue("type") as Datatype?
        if (type == null) {
            attributeItem.attributeOverrides.clear()
        }
        // Returns early when the form has no such field, so only the clear above takes effect.
        val field = props.getField("attributeOverrides") as AttributeOverridesField? ?: return
        field.setValue(attributeItem.item as EntityAttribute)
        (props.getField("attributeOverrides") as AttributeOverridesField?)?.table?.isEnabled = type != null
    }

}
