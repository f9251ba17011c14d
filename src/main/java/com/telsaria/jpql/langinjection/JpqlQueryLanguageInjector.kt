/*
 * Accepts an element only when its nearest enclosing annotation is Spring Data JPA's Query, that
 * annotation's nativeQuery does not evaluate to true, and the element lies within the value
 * attribute's source. An omitted or non-constant nativeQuery counts as not native, and a string in
 * another attribute, such as countQuery, gets no JPQL.
 */
package com.telsaria.jpql.langinjection

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getParentOfType

/**
 * Injects JPQL into the value of a Spring Data JPA `@Query` that is not a native query (native ones
 * get SQL from QuerySQLInjector).
 */
class JpqlQueryLanguageInjector : JpqlInjectorBase() {

    override fun isValidPlace(uElement: UElement): Boolean {
        val annotation = uElement.getParentOfType(UAnnotation::class.java, true) ?: return false
        if (annotation.qualifiedName != "org.springframework.data.jpa.repository.Query") return false
        if (annotation.findAttributeValue("nativeQuery")?.evaluate() == true) return false
        val value = annotation.findAttributeValue("value")?.sourcePsi ?: return false
        return PsiTreeUtil.isAncestor(value, uElement.sourcePsi, false)
    }
}
