/*
 * Handles the single schemaName attribute. createInspectorItems adds one LiquibaseSchemaNameItem
 * when containsDescriptor finds schemaName among the tag's descriptors, and
 * getReferenceElementPattern targets the same attribute for SchemaNameReferenceProvider.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.provider.SchemaNameReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseSchemaNameItem
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.xml.XmlAttributeDescriptor

class SchemaNameDescriptor : LiquibaseReferencePropertyDescriptor {
	override fun createInspectorItems(model: LiquibaseXmlTagInspectorModel,
									  attributeDescriptors: Array<out XmlAttributeDescriptor>): List<PTableItem<*>> =
		if (containsDescriptor(attributeDescriptors, "schemaName"))
			mutableListOf(LiquibaseSchemaNameItem(model, "schemaName"))
		else
			emptyList()


	override fun getReferenceElementPattern(): XmlAttributeValuePattern = attributeNamePattern("schemaName")
	override fun createReferenceProvider() = SchemaNameReferenceProvider()

}
