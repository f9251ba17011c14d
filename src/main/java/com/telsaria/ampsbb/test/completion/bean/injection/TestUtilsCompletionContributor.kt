/*
 * Registers TestUtilsCompletionProvider for basic completion on every PSI element, leaving the
 * provider to decide where its suggestions apply.
 */
package com.telsaria.ampsbb.test.completion.bean.injection

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class TestUtilsCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), TestUtilsCompletionProvider())
    }
}
