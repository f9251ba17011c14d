/*
 * Offers inspector rows and reference resolution for the sequence-name attributes of a Liquibase
 * XML tag. Both createInspectorItems and getReferenceElementPattern read
 * LiquibaseConstant.ALL_SEQUENCE_ATTR_NAMES, so the attributes shown as rows and the attributes
 * matched for LiquibaseSequenceNameReferenceProvider references come from one list.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.descriptor

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.reference.provider.LiquibaseSequenceNameReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseSequenceNameItem
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceProvider
import com.intellij.xml.XmlAttributeDescriptor

class LiquibaseSequenceNameDescriptor : LiquibaseReferencePropertyDescriptor {
	/**
	 * Rows follow the order of the constant list and skip any name the tag's descriptors lack, so
	 * a tag that allows none of these names yields an empty list.
	 */
	override fun createInspectorItems(model: LiquibaseXmlTagInspectorModel, attributeDescriptors: Array<out XmlAttributeDescriptor>): List<PTableItem<*>> =
		LiquibaseConstant
			.ALL_SEQUENCE_ATTR_NAMES
			.asSequence()
			.mapNotNull { sequenceAttrName ->
				if (containsDescriptor(attributeDescriptors, sequenceAttrName))
					LiquibaseSequenceNameItem(model, sequenceAttrName)
				else
					null
			}
			.toList()

	override fun getReferenceElementPattern(): ElementPattern<out PsiElement> {
		return attributeNamePattern(*LiquibaseConstant.ALL_SEQUENCE_ATTR_NAMES)
	}

	override fun createReferenceProvider(): PsiReferenceProvider {
		return LiquibaseSequenceNameReferenceProvider()
	}


}
