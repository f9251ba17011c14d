/*
 * Builds one file inspector item per file-path attribute the tag's schema declares, drawn from
 * LiquibaseConstant.ALL_FILE_PATH_ATTR_NAMES, and registers a file reference provider for values
 * of any attribute in that same list.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.provider.LiquibaseFileReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseFileItem
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.xml.XmlAttributeDescriptor

class LiquibaseFileNameDescriptor : LiquibaseReferencePropertyDescriptor {

    // region LiquibasePropertyDescriptor
    override fun createInspectorItems(
        model: LiquibaseXmlTagInspectorModel,
        attributeDescriptors: Array<out XmlAttributeDescriptor>,
    ): List<PTableItem<*>> {
        // Items follow the order of the constant list, not of the descriptors; names absent from
        // the schema are dropped, so a tag with none of them gets an empty list.
        return LiquibaseConstant.ALL_FILE_PATH_ATTR_NAMES
            .filter { attrName -> containsDescriptor(attributeDescriptors, attrName) }
            .map { attrName -> LiquibaseFileItem(model, attrName) }
    }
    // endregion

    // region LiquibaseReferencePropertyDescriptor
    override fun getReferenceElementPattern(): XmlAttributeValuePattern = attributeNamePattern(*LiquibaseConstant.ALL_FILE_PATH_ATTR_NAMES)

    override fun createReferenceProvider(): LiquibaseFileReferenceProvider = LiquibaseFileReferenceProvider()
    // endregion
}
