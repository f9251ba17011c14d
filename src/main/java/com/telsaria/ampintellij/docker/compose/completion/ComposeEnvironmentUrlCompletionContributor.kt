/*
 * Registers basic completion for environment values in Compose files, in two forms. In the mapping
 * form, the caret element sits two levels below a key-value that lies four levels under
 * environment. In the list form, it sits below a sequence item at the same depths. Matches go to
 * ComposeEnvironmentUrlCompletionProvider.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns.psiElement
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLSequenceItem

internal class ComposeEnvironmentUrlCompletionContributor : CompletionContributor() {
    init {
        // The sequence-item pattern here is identical to one in the name contributor, so both
        // providers run at such positions.
        with(ComposePatterns) {
            extend(
                CompletionType.BASIC,

                psiElement().inComposeFile().andOr(
                    // e.g.
                    // environment:
                    //   KEY: value
                    psiElement().withSuperParent(2, YAMLKeyValue::class.java).withSuperParent(4, environment),
                    // e.g.
                    // environment:
                    //   - KEY=<--- here
                    psiElement().withSuperParent(2, YAMLSequenceItem::class.java).withSuperParent(4, environment)
                ),

                ComposeEnvironmentUrlCompletionProvider()
            )
        }
    }
}
