/*
 * Registers the delegate completion provider for basic completion at every PSI element position.
 */
package com.telsaria.ampsbb.delegate.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class DelegateCompletionContributor : CompletionContributor() {

    init {
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement(),
            DelegateCompletionProvider()
        )
    }
}

/**
 * Strips one trailing dot, then surrounding whitespace, so " FooService." becomes "FooService".
 */
internal fun String.trimClassName() = removeSuffix(".").trim()
