/*
 * Decides where AspectJ is injected into annotation strings: a string qualifies only when it sits
 * inside a known AOP annotation and within that annotation's value attribute, or within its
 * pointcut attribute for the annotations listed as having one.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.injection

import com.telsaria.ampjpb.langinjection.AbstractAnnotationLanguageInjector
import com.telsaria.ampsbb.aop.AopAnnotations
import com.telsaria.ampsbb.aop.aspectj.lang.AspectJLanguage
import com.intellij.lang.Language
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.isUastChildOf

class AspectJAnnotationInjector : AbstractAnnotationLanguageInjector() {
    override val language: Language = AspectJLanguage.INSTANCE

    override fun isValidPlace(uElement: UElement): Boolean {
        val uAnnotation = uElement.getParentOfType<UAnnotation>() ?: return false

        val qualifiedName = uAnnotation.qualifiedName ?: return false
        if (qualifiedName !in AopAnnotations.ALL_AOP_ANNOTATIONS) return false

        val uValueAttr = uAnnotation.findAttributeValue("value")
        // The value attribute is tried first for every AOP annotation; passing false lets the
        // element match when it is the attribute value itself, not only when nested inside it.
        if (uElement.isUastChildOf(uValueAttr, false)) return true

        // The pointcut attribute is consulted only for annotations in this narrower set, so a
        // pointcut attribute on any other AOP annotation gets no injection.
        if (qualifiedName in AopAnnotations.POINTCUT_ATTR_ANNOTATIONS) {
            val uPointcutAttr = uAnnotation.findAttributeValue("pointcut")
            return uElement.isUastChildOf(uPointcutAttr, false)
        }
        return false
    }
}
