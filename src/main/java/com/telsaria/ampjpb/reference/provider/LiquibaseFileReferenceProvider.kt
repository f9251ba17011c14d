/*
 * Builds file references for an XML attribute value that names a Liquibase file. It reads the
 * enclosing tag's relativeToChangelogFile flag and hands it, with the value text, to
 * LiquibaseFileReferenceSet, which splits the path into per-segment references.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.util.XmlHelper
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class LiquibaseFileReferenceProvider : JPsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val attributeValue = element as XmlAttributeValue
        // Without an enclosing tag there is no flag to read, so no references are produced.
        val changeSet = XmlHelper.getContainingTag(attributeValue) ?: return PsiReference.EMPTY_ARRAY
        val text = attributeValue.value

        // An absent attribute keeps the default of false, so paths count from the classpath root.
        var relativeToChangelogFile = false
        val relativeToChangelogFileAttribute = changeSet.getAttributeValue("relativeToChangelogFile")
        if (relativeToChangelogFileAttribute != null) {
            relativeToChangelogFile = relativeToChangelogFileAttribute.toBoolean()
        }

        val referenceSet = LiquibaseFileReferenceSet(attributeValue, text, this, relativeToChangelogFile)

        return mutableListOf(*referenceSet.allReferences).toTypedArray()
    }

    companion object {
        const val CLASSPATH_PREFIX = "classpath:"
    }
}
