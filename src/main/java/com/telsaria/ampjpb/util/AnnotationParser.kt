/*
 * Pulls string values and referenced classes out of annotation PSI elements through the
 * HLanguageService interface. All methods are open, so a subclass can override each check or
 * extraction.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLiteral
import com.intellij.psi.PsiNameValuePair
import com.intellij.psi.PsiTypeElement
import com.intellij.psi.util.PsiTreeUtil
import org.apache.commons.lang3.StringUtils

open class AnnotationParser : HLanguageService {

    companion object : HLanguageService.Provider<AnnotationParser>(AnnotationParser::class.java)

    /**
     * A list literal is added whole, with an unchecked cast to strings. Any other literal goes
     * through toString, and null or blank results are skipped. Non-literal values add their source
     * text, so a constant reference written as FOO yields "FOO".
     */
    open fun processLiteralValue(value: PsiAnnotationMemberValue): List<String> {
        val result = mutableListOf<String>()
        if (value is PsiLiteral) {
            val literalValue = value.value
            if (literalValue is List<*>) {
                result.addAll(literalValue as Collection<String>)
            } else {
                val itemValue = literalValue?.toString()
                if (StringUtils.isNotBlank(itemValue))
                    result.add(itemValue!!)
            }
        } else {
            val text = value.text
            if (StringUtils.isNotBlank(text))
                result.add(text)
        }
        return result
    }

    open fun isAnnotation(psiElement: PsiElement) = psiElement is PsiAnnotation

    open fun isAnnotationParameter(psiElement: PsiElement) = psiElement is PsiNameValuePair

    /**
     * Reads the "value" attribute and maps each child to a class. Type elements resolve directly,
     * and class literals such as Foo.class resolve through their first type element. Other
     * children, and types that toPsiClass cannot resolve, are dropped. A missing attribute gives
     * an empty list.
     */
    open fun getParameterElementsClasses(entityListenersAnnotation: PsiAnnotation): List<PsiClass> {
        val annotationValue = entityListenersAnnotation.findAttributeValue("value") ?: return emptyList()
        return annotationValue.children.mapNotNull {
            if (it is PsiTypeElement) {
                it.type.toPsiClass()
            } else {
                if (it is PsiClassObjectAccessExpression) {
                    PsiTreeUtil.getChildrenOfTypeAsList(it, PsiTypeElement::class.java).firstOrNull()?.type?.let { it.toPsiClass() }
                } else null
            }
        }
    }
}
