/*
 * Adds a context inspector item when the tag's schema declares a context attribute, and registers
 * a context reference provider for values of attributes named context.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.provider.LiquibaseContextReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseContextItem
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.xml.XmlAttributeDescriptor

class LiquibaseContextDescriptor : LiquibaseReferencePropertyDescriptor {

    // region LiquibasePropertyDescriptor
    override fun createInspectorItems(
        model: LiquibaseXmlTagInspectorModel,
        attributeDescriptors: Array<out XmlAttributeDescriptor>,
    ): List<PTableItem<*>> {
        // containsDescriptor matches by name only, so at most one item is produced however many
        // descriptors share that name; otherwise the list is empty.
        return if (containsDescriptor(attributeDescriptors, "context")) {
            listOf(LiquibaseContextItem(model))
        } else {
            listOf()
        }
    }
    // endregion

    // region LiquibaseReferencePropertyDescriptor
    override fun getReferenceElementPattern(): XmlAttributeValuePattern = attributeNamePattern("context")

    /**
     * A fresh provider is created on each call.
     */
    override fun createReferenceProvider(): LiquibaseContextReferenceProvider = LiquibaseContextReferenceProvider()
    // endregion
}
