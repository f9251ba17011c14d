/*
 * Wraps each matched XML attribute value in a SchemaNameReference carrying the value text; the
 * cast throws ClassCastException if the element is not an attribute value.
 */
package com.telsaria.ampjpb.reference.provider

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class SchemaNameReferenceProvider : JPsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val attributeValue = element as XmlAttributeValue

        val schemaName = attributeValue.value
        return arrayOf(SchemaNameReference(schemaName, attributeValue))
    }
}
