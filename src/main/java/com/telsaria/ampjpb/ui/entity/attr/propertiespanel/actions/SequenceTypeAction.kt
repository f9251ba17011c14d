/*
 * Keeps the four sequence properties and their fields in step with the chosen sequence type and
 * generation strategy. Each call first writes default values. It then reads the sequence item and
 * the generation strategy from the form. One of three branches writes the final names and counters
 * through setSequenceParameters and shows or hides each field through
 * setFieldVisibilityAndEnabling. Sequence and generator names come from the project's physical
 * naming strategy.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions

import com.telsaria.ampjpb.action.creation.entity.ExistingItem
import com.telsaria.ampjpb.action.creation.entity.GenerateForEntityItem
import com.telsaria.ampjpb.action.creation.entity.SequenceItem
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel

class SequenceTypeAction(val props: JpaAttributeForm, val panel: JpaAttributePropertiesPanel) : PropertyAction {

    override fun fire(propertyId: String) {
        val namingStrategy = PhysicalNamingStrategy.getInstance(panel.project)
        var sequenceName = namingStrategy.toSequenceName("")
        var generatorName = namingStrategy.toSequenceName("")
        // These two values are the defaults, and also the fallbacks when an existing sequence
        // leaves its own values null.
        var initValue = 1
        var allocationSize = 50
        // Resets all four sequence properties to defaults first, so every branch below starts from
        // the same values before overriding them.
        setSequenceParameters(sequenceName, generatorName, initValue, allocationSize)
        val sequenceType = props.getPropertyValue(propertyId) as SequenceItem?
        val idFields = listOf("generatorName", "sequenceOrTableGeneratorName", "initialValue", "allocationSize")
        val existingSequenceFields = listOf("initialValue", "allocationSize")
        val generationType = props.getPropertyValue("generatedStrategy") as EntityAttribute.GeneratedStrategy?
        if (generationType == EntityAttribute.GeneratedStrategy.SEQUENCE && sequenceType is ExistingItem) {
            initValue = sequenceType.initialValue ?: 1
            allocationSize = sequenceType.allocationSize ?: 50
            sequenceName = ""
            generatorName = ""
            setSequenceParameters(sequenceName, generatorName, initValue, allocationSize)
            idFields.forEach { setFieldVisibilityAndEnabling(it, existingSequenceFields.contains(it), false) }
        } else if (generationType == EntityAttribute.GeneratedStrategy.SEQUENCE && sequenceType is GenerateForEntityItem) {
            // For a table named ORDERS, the names become toSequenceName("ORDERS_SEQ") and
            // toSequenceName("ORDERS_GEN"), so the generator name also passes through the sequence
            // naming rule.
            sequenceName = namingStrategy.toSequenceName(panel.entity.table + "_SEQ")
            generatorName = namingStrategy.toSequenceName(panel.entity.table + "_GEN")
            initValue = 1
            allocationSize = 50
            setSequenceParameters(sequenceName, generatorName, initValue, allocationSize)
            // A sequence generated for this entity can be edited freely, so all four fields are
            // shown and enabled.
            idFields.forEach { setFieldVisibilityAndEnabling(it, true, true) }
        } else {
            // Covers any other strategy and a missing or other kind of item: the names are
            // blanked, the counters keep the defaults and all four fields are hidden.
            sequenceName = ""
            generatorName = ""
            setSequenceParameters(sequenceName, generatorName, initValue, allocationSize)
            idFields.forEach { setFieldVisibilityAndEnabling(it, false, false) }
        }
    }


    private fun setFieldVisibilityAndEnabling(idField: String, visible: Boolean, enabled: Boolean) {
        props.setVisibleField(idField, visible)
        props.setEnabledField(idField, enabled)
    }

    /**
     * The sequence name is written to sequenceOrTableGeneratorName and the generator name to
     * generatorName, so the argument order matters.
     */
    private fun setSequenceParameters(sequenceName: String?, generatorName: String?, initValue: Int, allocationSize: Int) {
        props.setPropertyValue("sequenceOrTableGeneratorName", sequenceName)
        props.setPropertyValue("generatorName", generatorName)
        props.setPropertyValue("initialValue", initValue)
        props.setPropertyValue("allocationSize", allocationSize)
    }

}
