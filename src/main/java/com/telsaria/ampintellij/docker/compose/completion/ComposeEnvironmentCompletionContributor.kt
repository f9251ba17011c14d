/*
 * Registers basic completion for environment variable names in Compose files. It applies where the
 * caret element's grandparent is the environment node itself, or where it sits in a mapping or
 * sequence item nested below it. Matches are passed to ComposeEnvironmentCompletionProvider.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns.psiElement
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequenceItem

internal class ComposeEnvironmentCompletionContributor : CompletionContributor() {
    init {
        // with(ComposePatterns) brings inComposeFile and the environment pattern into scope for
        // the patterns below.
        with(ComposePatterns) {
            extend(
                CompletionType.BASIC,

                psiElement().inComposeFile().andOr(
                    psiElement().withSuperParent(2, environment),
                    psiElement().withSuperParent(2, YAMLMapping::class.java).withSuperParent(3, environment),
                    // e.g.
                    // environment:
                    // -
                    //   ---> here
                    psiElement().withSuperParent(2, YAMLSequenceItem::class.java).withSuperParent(4, environment)
                ),

                ComposeEnvironmentCompletionProvider()
            )
        }
    }
}
