/*
 * Registers LiquibaseCompletionProvider for basic completion at every PSI element, leaving all
 * filtering to the provider.
 */
package com.telsaria.ampjpb.liquibase.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class LiquibaseCompletionContributor : CompletionContributor() {

    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), LiquibaseCompletionProvider())
    }
}
