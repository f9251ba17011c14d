/*
 * XML variant of the multi-column provider. It finds the table from the containing tag and
 * attribute name through LiquibaseReferenceManager, and takes the column list from the attribute's
 * unquoted value. doGetReferencesByElement hands off to createReferences, which splits that list
 * into separate references.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.telsaria.ampjpb.util.XmlHelper
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.util.ProcessingContext

internal class XmlColumnNamesReferenceProvider : TableColumnNamesReferenceProvider() {

    override fun getTableName(attributeValue: PsiElement): String? {
        // This cast statement throws if the element is not an XmlElement, and otherwise
        // smart-casts it for getContainingTag.
        attributeValue as XmlElement
        val tag = XmlHelper.getContainingTag(attributeValue) ?: return null
        // A null result here makes createReferences return no references at all.
        val attribute = attributeValue.parent as? XmlAttribute ?: return null
        val referenceManager = LiquibaseReferenceManager.getInstance(attributeValue.project)
        return referenceManager.findTableNameRelevanceColumnTag(tag, attribute.name)
    }

    override fun getColumnNames(attributeValue: PsiElement): String? {
        attributeValue as XmlAttributeValue
        // The value is returned without quotes, matching the one-character shift that
        // createReferences applies to each range.
        return attributeValue.value
    }

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val attributeValue = element as XmlAttributeValue
        return createReferences(attributeValue)
    }

}
