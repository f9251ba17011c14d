/*
 * Registers BodyFieldCompletionProvider for basic completion at any PSI element, since the
 * unrestricted pattern leaves all filtering to the provider.
 */
package com.telsaria.amplicode.connekt.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class BodyFieldCompletionContributor : CompletionContributor() {

    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), BodyFieldCompletionProvider)
    }
}
