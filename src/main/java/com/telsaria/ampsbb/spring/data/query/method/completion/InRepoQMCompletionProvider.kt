/*
 * Offers query-method completion only inside a Spring Data repository. It finds the nearest class
 * enclosing the caret, checks it with isSpringDataRepository, and hands it to QMCompletionUtils as
 * the parent repository.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampjpb.util.InjectionUtils
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

/**
 * Java counterpart of Provider: query-method completion inside the body of a Java Spring Data
 * repository interface.
 */
internal object InRepoQMCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
            parameters: CompletionParameters,
            context: ProcessingContext,
            result: CompletionResultSet
    ) {
        // strict=true skips the caret element itself. In a nested class, the innermost enclosing
        // class is the one checked.
        val containingPsiClass = PsiTreeUtil.getParentOfType(parameters.position, PsiClass::class.java, true) ?: return
        // Outside a repository, no variants are added.
        if (!InjectionUtils.isSpringDataRepository(containingPsiClass)) {
            return
        }

        // No expected return type is passed and postfix mode is off, since this is completion
        // inside the interface body.
        QMCompletionUtils.fillCompletionVariants(
            result,
            parameters,
            QueryMethodCompletionRequest(
                    parentRepoClass = containingPsiClass,
                    returnType = null,
                    isPostfixCompletion = false
            )
        )
    }
}
