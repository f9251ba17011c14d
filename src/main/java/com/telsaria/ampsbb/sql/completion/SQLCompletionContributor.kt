/*
 * Registers the SQL completion provider for basic completion at any PSI element. The provider
 * itself skips files that are not SQL.
 */
package com.telsaria.ampsbb.sql.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class SQLCompletionContributor : CompletionContributor() {

    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), SQLCompletionProvider())
    }
}
