package com.telsaria.ampsbb.properties

import com.telsaria.ampsbb.properties.resolver.PropertyKeyValue
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

/**
 * Turns value-relative key ranges into ranges within the element's own text, one reference per
 * key.
 */
fun List<PropertyKeyValue>.toReferences(element: PsiElement, value: String?): Array<PsiReference> {
    return map {propertyKeyValue ->
        val startOffset = value?.let { element.text.indexOf(it) }?: 0
        val keyTextRange = propertyKeyValue.keyTextRange
        val absoluteRange = TextRange(
            keyTextRange.startOffset + startOffset,
            keyTextRange.endOffset + startOffset
        )
        PropertyReference(element, propertyKeyValue.key, absoluteRange)
    }.toTypedArray()
}
