/*
 * Provides table-name inspector rows and references for Liquibase tags.
 * LiquibaseConstant.ALL_TABLE_ATTR_NAMES is the single list behind both: createInspectorItems maps
 * each name the tag's descriptors allow to a ChooseTableNameItem, and getReferenceElementPattern
 * matches the same attribute names for TableNameReferenceProvider.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.psi.PsiReferenceProvider
import com.telsaria.ampjpb.reference.provider.TableNameReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.ChooseTableNameItem
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.xml.XmlAttributeDescriptor

class TableNameDescriptor : LiquibaseReferencePropertyDescriptor {
	override fun createInspectorItems(model: LiquibaseXmlTagInspectorModel,
									  attributeDescriptors: Array<out XmlAttributeDescriptor>): List<PTableItem<*>> = LiquibaseConstant
			.ALL_TABLE_ATTR_NAMES
			.asSequence()
			.mapNotNull { tableAttrName ->
				if (containsDescriptor(attributeDescriptors, tableAttrName))
					ChooseTableNameItem(model, tableAttrName)
				else
					null
			}
			.toList()

	override fun getReferenceElementPattern(): XmlAttributeValuePattern = attributeNamePattern(*LiquibaseConstant.ALL_TABLE_ATTR_NAMES)
	override fun createReferenceProvider(): PsiReferenceProvider = TableNameReferenceProvider()

}
