/*
 * Declares the extension point through which completion items are added after a qualifier
 * expression. The provider looks up every implementation registered under EP_NAME and calls one of
 * its two methods for each completion.
 */
package com.telsaria.ampjpb.completion

import com.telsaria.ampjpb.config.IocStateComponent
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiClass

interface ExpressionCompletionContributorEP {
    companion object {
        val EP_NAME: ExtensionPointName<ExpressionCompletionContributorEP> =
            ExtensionPointName.create("com.telsaria.ampjpb.expressionCompletionContributor")
    }

    /**
     * If "true" this EP will not be called if we are not in injectable context
     */
    val isOnlyForInjectableContext: Boolean
        get() = true

    /**
     * Called when the qualifier has no expression type but resolves to a class.
     */
    fun processClassReference(
        psiClass: PsiClass,
        result: CompletionResultSet,
        smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
        parameters: CompletionParameters)

    /**
     * Called when the qualifier is a class-typed value; wrapType is null unless the value is an
     * Optional, Stream, Mono, Flux or Iterable.
     */
    fun processClassInstance(
        referencedClass: PsiClass,
        wrapType: ExpressionCompletionProvider.WrapType?,
        result: CompletionResultSet,
        smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
        parameters: CompletionParameters)
}
