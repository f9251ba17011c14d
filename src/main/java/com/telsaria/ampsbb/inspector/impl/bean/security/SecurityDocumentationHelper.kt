/*
 * Supplies tooltip text as a future: a given tooltip comes back already completed.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampsbb.model.spring.DocumentationGenerator
import com.intellij.psi.PsiElement
import java.util.concurrent.CompletableFuture

object SecurityDocumentationHelper {
    /**
     * A non-null tooltip, even an empty one, takes precedence and psiElement is ignored. Otherwise
     * documentation for the element is generated asynchronously.
     */
    fun createDocumentationTooltipFuture(tooltip: String?, psiElement: PsiElement?): CompletableFuture<String?> {
        return tooltip?.let {
            val future = CompletableFuture<String?>()
            future.complete(it)
            return future
        } ?: DocumentationGenerator.generateDocAsync(psiElement)
    }
}
