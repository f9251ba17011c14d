/*
 * Adds a dbms inspector item when the tag's schema declares a dbms attribute, and registers a dbms
 * reference provider for values of attributes named dbms.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.provider.LiquibaseDbmsReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseDbmsItem
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.xml.XmlAttributeDescriptor

class LiquibaseDbmsDescriptor : LiquibaseReferencePropertyDescriptor {

    // region LiquibasePropertyDescriptor
    override fun createInspectorItems(
        model: LiquibaseXmlTagInspectorModel,
        attributeDescriptors: Array<out XmlAttributeDescriptor>,
    ): List<PTableItem<*>> {
        // The check looks at the descriptors passed in, not at attributes set on the tag, so the
        // item appears even when the tag has no dbms value yet.
        return if (containsDescriptor(attributeDescriptors, "dbms")) {
            listOf(LiquibaseDbmsItem(model))
        } else {
            listOf()
        }
    }
    // endregion

    // region LiquibaseReferencePropertyDescriptor
    override fun getReferenceElementPattern(): XmlAttributeValuePattern = attributeNamePattern("dbms")

    /**
     * The return type narrows the interface's PsiReferenceProvider to
     * LiquibaseDbmsReferenceProvider.
     */
    override fun createReferenceProvider(): LiquibaseDbmsReferenceProvider = LiquibaseDbmsReferenceProvider()
    // endregion
}
