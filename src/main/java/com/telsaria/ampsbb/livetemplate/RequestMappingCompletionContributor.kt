/*
 * Registers RequestMappingCompletionProvider for basic completion at every PSI element. The
 * provider does its own filtering.
 */
package com.telsaria.ampsbb.livetemplate

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class RequestMappingCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC, PlatformPatterns.psiElement(), RequestMappingCompletionProvider())
    }
}
