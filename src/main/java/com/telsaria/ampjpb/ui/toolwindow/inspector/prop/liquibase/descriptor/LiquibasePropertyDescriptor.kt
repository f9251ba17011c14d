/*
 * Defines how a descriptor turns a tag's schema attribute descriptors into inspector table rows,
 * with a shared name check used before creating items.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.intellij.xml.XmlAttributeDescriptor

interface LiquibasePropertyDescriptor {
    fun createInspectorItems(
        model: LiquibaseXmlTagInspectorModel,
        attributeDescriptors: Array<out XmlAttributeDescriptor>,
    ): List<PTableItem<*>>

    /**
     * True if any descriptor's name is among descriptorNames; an empty array gives false.
     */
    fun containsDescriptor(
        descriptors: Array<out XmlAttributeDescriptor>,
        vararg descriptorNames: String,
    ): Boolean = descriptors.any { descriptor -> descriptorNames.contains(descriptor.name) }
}
