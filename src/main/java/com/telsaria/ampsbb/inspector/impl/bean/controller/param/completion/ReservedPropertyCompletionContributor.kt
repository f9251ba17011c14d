/*
 * Registers the reserved-parameter completion provider for basic completion at any PSI element.
 * The provider itself decides whether a position qualifies.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class ReservedPropertyCompletionContributor : CompletionContributor() {
    init {
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement(),
            ReservedPropertyCompletionProvider()
        )
    }
}
