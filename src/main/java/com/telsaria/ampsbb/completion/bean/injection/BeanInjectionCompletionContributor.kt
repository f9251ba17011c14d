/*
 * Registers BeanInjectionCompletionProvider for basic code completion with an unrestricted element
 * pattern, so it is consulted at any position.
 */
package com.telsaria.ampsbb.completion.bean.injection

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class BeanInjectionCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), BeanInjectionCompletionProvider())
    }
}
