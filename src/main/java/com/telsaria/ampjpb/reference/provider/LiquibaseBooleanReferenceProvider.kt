/*
 * Attaches a LiquibaseBooleanReference to XML attribute values whose schema type is "booleanExp".
 * The lookup runs from the value to its parent attribute, then to the containing tag and its
 * descriptor, and then to the attribute descriptor for the attribute's local name. A missing link
 * at any of these steps ends with an empty array.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.util.XmlHelper
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext
import com.intellij.xml.impl.schema.XmlAttributeDescriptorImpl

class LiquibaseBooleanReferenceProvider : JPsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement,
                                          context: ProcessingContext): Array<PsiReference> {
        if (element !is XmlAttributeValue) {
            return PsiReference.EMPTY_ARRAY
        }
        val xmlAttr = element.parent
        if (xmlAttr !is XmlAttribute) {
            return PsiReference.EMPTY_ARRAY
        }

        val containingTag = XmlHelper.getContainingTag(element) ?: return PsiReference.EMPTY_ARRAY
        val parentDescriptor = containingTag.descriptor ?: return PsiReference.EMPTY_ARRAY
        val attributeDescriptor =
                parentDescriptor.getAttributeDescriptor(xmlAttr.localName, containingTag)
                        ?: return PsiReference.EMPTY_ARRAY

        // Only the schema-backed descriptor implementation is checked for its type; attributes
        // described any other way get no reference, even if they are boolean.
        if (attributeDescriptor is XmlAttributeDescriptorImpl
                && "booleanExp" == attributeDescriptor.type) {
            return arrayOf(LiquibaseBooleanReference(element))
        }

        return PsiReference.EMPTY_ARRAY
    }
}
