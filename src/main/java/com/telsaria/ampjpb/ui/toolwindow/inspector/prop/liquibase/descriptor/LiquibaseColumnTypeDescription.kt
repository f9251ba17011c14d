/*
 * Offers a column-type inspector item and reference provider for the one attribute that holds a
 * column type in each of three tags. createInspectorItems and getReferenceElementPattern list the
 * same tag-to-attribute pairs, so a pair added to one must be added to the other.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.provider.LiquibaseColumnTypeReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseColumnTypeItem
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.xml.XmlAttributeDescriptor

class LiquibaseColumnTypeDescription : LiquibaseReferencePropertyDescriptor {

    // region LiquibasePropertyDescriptor
    override fun createInspectorItems(
        model: LiquibaseXmlTagInspectorModel,
        attributeDescriptors: Array<out XmlAttributeDescriptor>,
    ): List<PTableItem<*>> {
        // Tags other than the three listed return an empty list at once; for example, a
        // modifyDataType tag maps to newDataType.
        val attrName = when (model.tag.localName) {
            "column" -> "type"
            "modifyDataType" -> "newDataType"
            "addNotNullConstraint" -> "columnDataType"
            else -> null
        } ?: return emptyList()

        // The item is made only when the passed descriptors include that attribute, so a tag whose
        // schema lacks it yields nothing.
        return if (containsDescriptor(attributeDescriptors, attrName)) {
            listOf(LiquibaseColumnTypeItem(model, attrName))
        } else emptyList()
    }
    // endregion

    // region LiquibaseReferencePropertyDescriptor
    override fun getReferenceElementPattern(): ElementPattern<XmlAttributeValue> = StandardPatterns.or(
        tagWithAttributePattern("column", "type"),
        tagWithAttributePattern("modifyDataType", "newDataType"),
        tagWithAttributePattern("addNotNullConstraint", "columnDataType"),
    )

    override fun createReferenceProvider(): LiquibaseColumnTypeReferenceProvider = LiquibaseColumnTypeReferenceProvider()
    // endregion
}
