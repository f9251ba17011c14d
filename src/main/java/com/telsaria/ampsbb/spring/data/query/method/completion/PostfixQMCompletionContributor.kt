/*
 * Adds query method completion after a dot on an instance of a repository class. Class references
 * get nothing. For instances, a settings flag and a repository check gate the work, which is then
 * handed to QMCompletionUtils as postfix completion with no expected return type. The time spent
 * is measured around that single call and logged only at debug level.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.completion.ExpressionCompletionContributorEP
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.config.IocStateComponent
import com.telsaria.ampsbb.settings.completion.AdvancedCompletionSettings
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.psi.PsiClass

class PostfixQMCompletionContributor : ExpressionCompletionContributorEP {

    override fun processClassReference(
            psiClass: PsiClass,
            result: CompletionResultSet,
            smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
            parameters: CompletionParameters
    ) {
        // ignored
    }

    override fun processClassInstance(
            referencedClass: PsiClass,
            wrapType: ExpressionCompletionProvider.WrapType?,
            result: CompletionResultSet,
            smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
            parameters: CompletionParameters
    ) {
        // The settings check comes first, so with the feature off no repository lookup is done.
        if (!AdvancedCompletionSettings.getInstance().state.enablePostfixCompletion) {
            return
        }

        // This is a looser gate than the isSpringDataRepository check in fillCompletionVariants,
        // which can still reject the class.
        if (!RepositorySearch.isRepository(referencedClass)) {
            return
        }

        // The measured time covers only fillCompletionVariants, including the checks it does
        // itself.
        val start = System.currentTimeMillis()

        QMCompletionUtils.fillCompletionVariants(
                result,
                parameters,
                QueryMethodCompletionRequest(
                        parentRepoClass = referencedClass,
                        returnType = null,
                        isPostfixCompletion = true
                )
        )

        val contributionMillis = System.currentTimeMillis() - start

        val log = thisLogger()
        // Guarding on isDebugEnabled skips building the message string when debug output is off.
        if (log.isDebugEnabled) {
            log.debug("Contribution time: $contributionMillis ms")
        }
    }

    override val isOnlyForInjectableContext: Boolean
        get() = false
}
