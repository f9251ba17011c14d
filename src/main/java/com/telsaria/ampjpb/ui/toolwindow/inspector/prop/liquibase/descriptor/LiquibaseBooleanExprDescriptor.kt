/*
 * Turns schema attributes typed booleanExp into boolean inspector items and registers a boolean
 * reference provider for attribute values. createInspectorItems scans the descriptors one by one,
 * while the reference pattern selects values by DbChangeLogCondition alone, with no attribute-name
 * filter.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.DbChangeLogCondition
import com.telsaria.ampjpb.reference.provider.LiquibaseBooleanReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseBooleanExpItem
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.patterns.XmlPatterns
import com.intellij.xml.XmlAttributeDescriptor
import com.intellij.xml.impl.schema.XmlAttributeDescriptorImpl

class LiquibaseBooleanExprDescriptor : LiquibaseReferencePropertyDescriptor {

    // region LiquibasePropertyDescriptor
    override fun createInspectorItems(
        model: LiquibaseXmlTagInspectorModel,
        attributeDescriptors: Array<out XmlAttributeDescriptor>,
    ): List<PTableItem<*>> {
        val result: MutableList<PTableItem<*>> = ArrayList()
        attributeDescriptors.forEach { descriptor ->
            val attrName = descriptor.name
            // The smart cast gives access to type and defaultValue, so descriptors of any other
            // kind add no item.
            if (descriptor is XmlAttributeDescriptorImpl) {
                val type = descriptor.type
                val defaultValue = descriptor.defaultValue
                if (type == "booleanExp") {
                    // A missing default becomes false; otherwise toBoolean yields true only for
                    // "true" in any letter case, so "TRUE" gives true while "yes" or "1" gives
                    // false.
                    result.add(LiquibaseBooleanExpItem(model, attrName, if (defaultValue != null) defaultValue.toBoolean() else false))
                }
            }
        }

        return result
    }
    // endregion

    // region LiquibaseReferencePropertyDescriptor
    override fun getReferenceElementPattern(): XmlAttributeValuePattern = XmlPatterns.xmlAttributeValue().with(DbChangeLogCondition())

    override fun createReferenceProvider(): LiquibaseBooleanReferenceProvider = LiquibaseBooleanReferenceProvider()
    // endregion
}
