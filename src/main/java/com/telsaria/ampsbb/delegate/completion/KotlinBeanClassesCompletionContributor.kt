/*
 * Registers KotlinBeanClassesCompletionProvider for basic completion at every PSI element
 * position, without any pattern restriction on where it applies.
 */
package com.telsaria.ampsbb.delegate.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class KotlinBeanClassesCompletionContributor : CompletionContributor() {

    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(),
                KotlinBeanClassesCompletionProvider())
    }
}
