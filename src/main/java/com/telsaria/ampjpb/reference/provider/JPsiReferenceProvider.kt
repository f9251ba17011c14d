/*
 * Base for reference providers that only contribute references in relevant projects. Each request
 * first passes the component visibility filter and then a project-kind check, and only then is it
 * handed to doGetReferencesByElement. A rejection at either step returns an empty array.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

abstract class JPsiReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val project = element.project
        val module = element.module()
        if (ComponentVisibilityFilter.isNotAcceptable(project)) {
            return PsiReference.EMPTY_ARRAY
        }
        // References are dropped only when the project is neither a JPA project for the element's
        // module nor a Spring JDBC project within the element's resolve scope.
        if (!HProjectUtils.isJpaProject(project, module) && !HProjectUtils.isSpringJdbcProject(project, element.resolveScope)) {
            return PsiReference.EMPTY_ARRAY
        }
        return doGetReferencesByElement(element, context)
    }

    /**
     * Subclasses implement this and are reached only after both checks pass.
     */
    protected abstract fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference>
}
