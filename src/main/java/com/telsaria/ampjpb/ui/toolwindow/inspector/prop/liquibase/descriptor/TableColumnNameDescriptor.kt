/*
 * Produces column-name inspector rows and references for Liquibase tags. Rows come from two
 * sources, in this order: first every name in LiquibaseConstant.ALL_COLUMN_ATTR_NAMES that the
 * tag's descriptors allow, then the plain name attribute when the tag is <column>.
 * getReferenceElementPattern mirrors those two sources with an or of two patterns, so both kinds
 * of attribute resolve through TableColumnNameXmlReferenceProvider.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.psi.PsiReferenceProvider
import com.telsaria.ampjpb.reference.provider.TableColumnNameXmlReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.ChooseTableColumnNameItem
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.xml.XmlAttributeDescriptor

class TableColumnNameDescriptor : LiquibaseReferencePropertyDescriptor {

	override fun createInspectorItems(model: LiquibaseXmlTagInspectorModel,
									  attributeDescriptors: Array<out XmlAttributeDescriptor>): List<PTableItem<*>> {
		val items = mutableListOf<ChooseTableColumnNameItem>()

		for (columnAttrName in LiquibaseConstant.ALL_COLUMN_ATTR_NAMES) {
			if (containsDescriptor(attributeDescriptors, columnAttrName))
				items.add(ChooseTableColumnNameItem(model, columnAttrName))
		}

		// a <column> tag names its column in the plain "name" attribute
		val tagName = model.tag.localName
		// The local-name check keeps a name attribute on any other tag from getting a column row.
		// A <column> tag whose descriptors lack name still gets no row for it.
		if (tagName == "column") {
			if (containsDescriptor(attributeDescriptors, "name"))
				items.add(ChooseTableColumnNameItem(model, "name"))
		}
		return items
	}

	override fun getReferenceElementPattern(): ElementPattern<XmlAttributeValue> {
		val patterns = arrayOf(
				attributeNamePattern(*LiquibaseConstant.ALL_COLUMN_ATTR_NAMES),
				tagWithAttributePattern("column", "name")
		)
		// A value matches if either of the two patterns accepts it.
		return StandardPatterns.or(*patterns)
	}

	override fun createReferenceProvider(): PsiReferenceProvider = TableColumnNameXmlReferenceProvider()
}
