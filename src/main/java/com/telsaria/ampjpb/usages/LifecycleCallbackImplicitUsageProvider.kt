/*
 * Treats an element as implicitly used when its enclosing UAST method carries an annotation whose
 * simple name is in the persistence lifecycle annotation set. The read and write checks always
 * answer false.
 */
package com.telsaria.ampjpb.usages

import com.telsaria.ampjpb.util.JavaPersistence
import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

/**
 * Marks methods annotated with a post/pre lifecycle annotation as implicitly used.
 */
class LifecycleCallbackImplicitUsageProvider : ImplicitUsageProvider {
    override fun isImplicitUsage(element: PsiElement): Boolean {
        // An element with no enclosing method gives false.
        return element.getUastParentOfType<UMethod>()?.run {
            uAnnotations.any {
                // Only the text after the last dot is compared, so p.q.Name matches as Name
                // whatever its package. An unresolved annotation name compares as an empty string.
                JavaPersistence.POST_PRE_CONSTRUCT_ANNOTATIONS.contains(
                    it.qualifiedName?.substringAfterLast(".") ?: "")
            }
        } ?: false
    }

    override fun isImplicitRead(element: PsiElement): Boolean {
        return false
    }

    override fun isImplicitWrite(element: PsiElement): Boolean {
        return false
    }
}
