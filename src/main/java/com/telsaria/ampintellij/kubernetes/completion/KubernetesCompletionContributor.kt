/*
 * Registers KubernetesCompletionProvider for basic completion in files matched by
 * KubernetesPatterns.isKubernetesFile, at positions that are inside a plain or quoted scalar value
 * or are a YAML key token.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.telsaria.ampintellij.kubernetes.KubernetesPatterns
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.tree.TokenSet
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLTokenTypes

class KubernetesCompletionContributor : CompletionContributor() {

    init {
        // andOr requires the file condition plus at least one of the two position patterns, so
        // keys and scalar values get completion but other YAML tokens do not.
        extend(CompletionType.BASIC,
            PlatformPatterns.psiElement().with(KubernetesPatterns.isKubernetesFile()).andOr(
                PlatformPatterns.psiElement().withParent(
                    PlatformPatterns.psiElement().withElementType(
                        TokenSet.create(
                            YAMLElementTypes.SCALAR_PLAIN_VALUE,
                            YAMLElementTypes.SCALAR_QUOTED_STRING
                        )
                    )
                ),
                PlatformPatterns.psiElement(YAMLTokenTypes.SCALAR_KEY)
            ),
            KubernetesCompletionProvider())
    }
}
