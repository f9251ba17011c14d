/*
 * Wraps each XML attribute value in one TableNameReference that carries the unquoted value. Any
 * element other than XmlAttributeValue makes the cast throw.
 */
package com.telsaria.ampjpb.reference.provider

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

internal class TableNameReferenceProvider : JPsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val attributeValue = element as XmlAttributeValue
        val tableName = attributeValue.value
        return arrayOf(TableNameReference(tableName, attributeValue))
    }

}
