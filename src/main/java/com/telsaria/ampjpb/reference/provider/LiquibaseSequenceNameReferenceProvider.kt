/*
 * Creates one LiquibaseSequenceNameReference for each matched attribute value, passing the value's
 * text as the sequence name.
 */
package com.telsaria.ampjpb.reference.provider

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class LiquibaseSequenceNameReferenceProvider : JPsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Assumes the element is an XmlAttributeValue; any other element type throws
        // ClassCastException.
        val attributeValue = element as XmlAttributeValue

        val sequenceName = attributeValue.value
        return arrayOf(LiquibaseSequenceNameReference(sequenceName, attributeValue))
    }
}
