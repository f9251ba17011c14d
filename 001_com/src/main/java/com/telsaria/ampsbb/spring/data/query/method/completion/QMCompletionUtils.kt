package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet

object QMCompletionUtils {

    fun fillCompletionVariants(
            result: CompletionResultSet,
            parameters: CompletionParameters,
            completionRequest: QueryMethodCompletionRequest
    ) {
        // A null return type requirement means suggestions are not limited by return type.
        val (repoClass, methodReturnType, isPostfixCompletion) = completionRequest

        // Checked again here because callers use different repository tests before calling.
        if (!InjectionUtils.isSpringDataRepository(repoClass)) {
            return
        }

        // The domain class is the repository's entity; without it there are no properties to build
        // method names from.
        val domainClass = RepositorySearch.getInstance(repoClass.project).getDomainClass(repoClass) ?: return

        val queryEntityClass = QueryEntityClass.fromPsiClass(domainClass)

        val selectContribution = SelectQMCompletionContribution(
                result,
                parameters,
                queryEntityClass,
                repoClass,
                isPostfixCompletion,
                methodReturnType
        )

        selectContribution.contribute()
    }
}
