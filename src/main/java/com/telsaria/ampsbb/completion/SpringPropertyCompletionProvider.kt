/*
 * Registers basic completion for any PSI element and delegates it to the same-named Spring
 * property provider in the properties code-insight package.
 */
package com.telsaria.ampsbb.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class SpringPropertyCompletionProvider : CompletionContributor() {

    init {
        extend(
            CompletionType.BASIC,
            PlatformPatterns.psiElement(),
            com.telsaria.ampsbb.properties.codeInsight.SpringPropertyCompletionProvider()
        )
    }

}
