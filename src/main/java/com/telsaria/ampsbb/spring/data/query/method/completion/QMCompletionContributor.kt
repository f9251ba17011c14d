/*
 * Registers InRepoQMCompletionProvider for basic completion. The pattern matches every PSI
 * element, so all filtering is left to the provider.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class QMCompletionContributor : CompletionContributor() {

    init {
        extend(
                CompletionType.BASIC,
                PlatformPatterns.psiElement(),
                InRepoQMCompletionProvider
        )
    }
}
