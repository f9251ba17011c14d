package com.telsaria.ampintellij.util

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.patterns.XmlPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.ResolveResult
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext

fun XmlTag.setAttributeUnderWriteAction(attrName: String, value: String?) {
    // The containing file is read under a read action and passed so the write command is tied to
    // that file.
    WriteCommandAction.writeCommandAction(this.project, runReadAction { this.containingFile }).run<RuntimeException> {
        setAttribute(attrName, value)
    }
}

fun XmlTag.setAttributeEscape(attrName: String, value: String?) {
    // The value is escaped before being set; a null value is passed through unescaped.
    setAttribute(attrName, value?.let { StringUtil.escapeXmlEntities(it) })
}

/**
 * The value of an attribute with one of the names on a tag of that local name.
 */
fun xmlAttributeValuePattern(tagName: String, vararg attributeNames: String): XmlAttributeValuePattern =
    XmlPatterns.xmlAttributeValue(*attributeNames).withSuperParent(2, XmlPatterns.xmlTag().withLocalName(tagName))

/**
 * The value of an attribute whose local name satisfies the predicate, on a tag of that local name.
 */
fun xmlAttributeValuePattern(tagName: String, attributeName: (String) -> Boolean): XmlAttributeValuePattern =
    XmlPatterns.xmlAttributeValue()
        .with(object : PatternCondition<XmlAttributeValue>("attributeName") {
            override fun accepts(value: XmlAttributeValue, context: ProcessingContext?): Boolean =
                (value.parent as? XmlAttribute)?.localName?.let(attributeName) == true
        })
        .withSuperParent(2, XmlPatterns.xmlTag().withLocalName(tagName))

/**
 * Registers a provider that gives the references computed for each matching attribute value.
 */
fun registerXmlAttributeValueReferences(
    registrar: PsiReferenceRegistrar,
    pattern: ElementPattern<out XmlAttributeValue>,
    references: (XmlAttributeValue) -> List<PsiReference>
) {
    registrar.registerReferenceProvider(pattern, object : PsiReferenceProvider() {
        override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
            (element as? XmlAttributeValue)?.let(references)?.toTypedArray() ?: PsiReference.EMPTY_ARRAY
    })
}

/**
 * A reference over the range of this element resolving to every element resolve gives; a soft one
 * is not reported when nothing resolves.
 */
fun PsiElement.polyReference(range: TextRange, soft: Boolean, resolve: () -> Collection<PsiElement>): PsiReference =
    object : PsiPolyVariantReferenceBase<PsiElement>(this, range, soft) {
        override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
            resolve().map { PsiElementResolveResult(it) }.toTypedArray()
    }
