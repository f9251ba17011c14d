/*
 * Offers query method completion inside the body of a Kotlin class or object that is a Spring Data
 * repository. It finds the nearest enclosing class, converts it through UAST into a PsiClass, and
 * delegates to QMCompletionUtils as non-postfix completion with no expected return type.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampjpb.util.InjectionUtils
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

internal object Provider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
            parameters: CompletionParameters,
            context: ProcessingContext,
            result: CompletionResultSet
    ) {
        val position = parameters.position

        // With strict set to true the search starts above the position, so the result is the
        // nearest enclosing class or object.
        val containingKtClass = PsiTreeUtil.getParentOfType(position, KtClassOrObject::class.java, true) ?: return
        // isSpringDataRepository takes a PsiClass, hence the UAST conversion; if it fails, no
        // completion is offered.
        val containingPsiClass = containingKtClass.toUElement(UClass::class.java)?.javaPsi ?: return
        if (!InjectionUtils.isSpringDataRepository(containingPsiClass)) {
            return
        }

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
