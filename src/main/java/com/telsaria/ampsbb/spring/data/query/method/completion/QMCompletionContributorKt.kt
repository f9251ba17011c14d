/*
 * Registers Provider for basic completion at every PSI element; Provider returns early unless the
 * caret is inside a Kotlin repository class.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class QMCompletionContributorKt : CompletionContributor() {

    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), Provider)
    }
}
