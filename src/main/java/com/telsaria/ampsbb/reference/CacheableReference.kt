/*
 * Completes a bean name in a cache-related annotation attribute by listing beans whose class is,
 * or directly or indirectly inherits from, CacheResolver.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UExpression

class CacheableReference(
        uExpression: UExpression,
        sourcePsi: PsiElement
) : SpringAnnotationsBeanNameReference(uExpression, sourcePsi) {

    override fun getCompletionId() = "annotation_bean_name.cacheable"

    override fun getVariants(): Array<Any> {
        val project = element.project
        // When findLibraryClass cannot find CacheResolver, the candidate list is empty.
        val pc = findLibraryClass(project, "org.springframework.cache.interceptor.CacheResolver") ?: return emptyArray()

        return queryAllBeans { bean ->
            InheritanceUtil.isInheritorOrSelf(bean.beanClass, pc, true)
        }
    }
}
