/*
 * Fills the drop-down of a multi-value Liquibase attribute with column names from the column-name
 * reference provider. The text typed so far is written into a copied tag. References are built on
 * that attribute value, and their lookup strings become the variant list.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor
import com.telsaria.ampjpb.reference.provider.XmlColumnNamesReferenceProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.LiquibaseXmlTagInspectorModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseAttributeValueItem
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag

class JpaLiquibaseColumnNamesEditor(project: Project) : ComboBoxEditor.WithMultipleValues(project) {

    override fun prepareTextVariants(): List<String> {
        val liquibaseItem = myPropertyItem as? LiquibaseAttributeValueItem ?: return emptyList()
        // Variants are collected on a copy of the tag so the edited file stays untouched
        val xmlTag = (liquibaseItem.model as LiquibaseXmlTagInspectorModel).tag.copy() as XmlTag
        val attrName = liquibaseItem.attrName

        val attrValue = textValue?.trim() ?: ""
        // The trimmed text, or an empty string when there is none, becomes the attribute value. If
        // no value element results, no variants are offered.
        val xmlAttribute = xmlTag.setAttribute(attrName, attrValue)
        val xmlAttributeValue = xmlAttribute?.valueElement ?: return emptyList()
        // Only LookupElement variants are kept. A name that several references offer appears once,
        // in first-seen order.
        return XmlColumnNamesReferenceProvider().createReferences(xmlAttributeValue)
            .asSequence()
            .flatMap { it.variants.asSequence() }
            .filterIsInstance<LookupElement>()
            .map { it.lookupString }
            .distinct()
            .toList()
    }
}
