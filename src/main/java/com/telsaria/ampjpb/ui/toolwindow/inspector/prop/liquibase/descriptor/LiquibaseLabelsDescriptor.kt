/*
 * Adds a labels inspector item when the tag's schema declares a labels attribute, and registers a
 * labels reference provider for values of attributes named labels.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.provider.LiquibaseLabelsReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseLabelsItem
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.xml.XmlAttributeDescriptor

class LiquibaseLabelsDescriptor : LiquibaseReferencePropertyDescriptor {

    // region LiquibasePropertyDescriptor
    override fun createInspectorItems(
        model: LiquibaseXmlTagInspectorModel,
        attributeDescriptors: Array<out XmlAttributeDescriptor>,
    ): List<PTableItem<*>> {
        // Only the attribute name is compared, so at most one item results; without a labels
        // descriptor the list is empty.
        return if (containsDescriptor(attributeDescriptors, "labels")) {
            listOf(LiquibaseLabelsItem(model))
        } else {
            listOf()
        }
    }
    // endregion

    // region LiquibaseReferencePropertyDescriptor
    override fun getReferenceElementPattern(): XmlAttributeValuePattern = attributeNamePattern("labels")

    /**
     * A fresh provider is created on each call.
     */
    override fun createReferenceProvider(): LiquibaseLabelsReferenceProvider = LiquibaseLabelsReferenceProvider()
    // endregion
}
