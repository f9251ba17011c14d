/*
 * Answers the platform's reference request with at most one reference, a LiquibaseLabelsReference
 * built over the attribute value.
 */
package com.telsaria.ampjpb.reference.provider

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

/**
 * Wraps an XML attribute value holding a changelog's labels in one [LiquibaseLabelsReference]; other
 * elements get no references.
 */
class LiquibaseLabelsReferenceProvider : JPsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Elements other than XmlAttributeValue get the shared empty array, not null.
        val attributeValue = element as? XmlAttributeValue ?: return PsiReference.EMPTY_ARRAY
        // A new reference object is built for each request; nothing is cached.
        return arrayOf(LiquibaseLabelsReference(attributeValue))
    }
}
