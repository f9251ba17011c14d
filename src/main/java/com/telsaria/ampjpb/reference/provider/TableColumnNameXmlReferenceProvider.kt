/*
 * Creates a single column reference for an XML attribute value. The table comes from
 * LiquibaseReferenceManager, based on the enclosing tag and the attribute's name. Nothing is
 * returned when the value's parent is not an attribute, there is no containing tag, or no table
 * matches.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.telsaria.ampjpb.util.XmlHelper
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

internal class TableColumnNameXmlReferenceProvider : JPsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // The cast throws ClassCastException if any other element type is passed.
        val attributeValue = element as XmlAttributeValue
        val attribute = attributeValue.parent as? XmlAttribute ?: return PsiReference.EMPTY_ARRAY

        val tag = XmlHelper.getContainingTag(attributeValue) ?: return PsiReference.EMPTY_ARRAY

        val referenceManager = LiquibaseReferenceManager.getInstance(attributeValue.project)
        val tableName = referenceManager.findTableNameRelevanceColumnTag(tag, attribute.name) ?: return PsiReference.EMPTY_ARRAY
        // The value is unquoted and may be empty, in which case the reference resolves to null.
        val columnName = attributeValue.value
        return arrayOf(TableColumnNameReference(tableName, columnName, attributeValue))
    }

}
