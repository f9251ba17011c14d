/*
 * Covers attributes that hold several column names. ATTR_COLUMN_NAMES drives two things: the
 * inspector rows, one LiquibaseAutocompletionTableColumnNamesItem for each listed name the tag's
 * descriptors allow, and the attribute pattern used for XmlColumnNamesReferenceProvider. A name
 * added to this array therefore gets both a row and references.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.psi.PsiReferenceProvider
import com.telsaria.ampjpb.reference.provider.XmlColumnNamesReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseAutocompletionTableColumnNamesItem
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.xml.XmlAttributeDescriptor

class TableColumnNamesDescriptor : LiquibaseReferencePropertyDescriptor {

	companion object {
		/**
		 * Rows and the pattern both follow this order. The three names are checked independently,
		 * so one tag can get up to three rows.
		 */
		val ATTR_COLUMN_NAMES: Array<String> = arrayOf(
				"referencedColumnNames",
				"baseColumnNames",
				"columnNames"
		)
	}

	override fun createInspectorItems(model: LiquibaseXmlTagInspectorModel,
									  attributeDescriptors: Array<out XmlAttributeDescriptor>): List<PTableItem<*>> {
		val items = mutableListOf<PTableItem<*>>()

		for (columnsAttrName in ATTR_COLUMN_NAMES) {
			if (containsDescriptor(attributeDescriptors, columnsAttrName))
				items.add(LiquibaseAutocompletionTableColumnNamesItem(model, columnsAttrName))
		}

		return items
	}

	override fun getReferenceElementPattern(): XmlAttributeValuePattern = attributeNamePattern(*ATTR_COLUMN_NAMES)
	override fun createReferenceProvider(): PsiReferenceProvider = XmlColumnNamesReferenceProvider()

}
