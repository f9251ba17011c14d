/*
 * Registers basic code completion for any PSI element, in every language, and hands candidate
 * lookup to BeanPropertiesCompletionProvider.
 */
package com.telsaria.ampsbb.completion.bean.properties

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class BeanPropertiesCompletionContributor : CompletionContributor() {

    init {
        extend(
                CompletionType.BASIC,
                PlatformPatterns.psiElement(),
                BeanPropertiesCompletionProvider()
        )
    }
}
