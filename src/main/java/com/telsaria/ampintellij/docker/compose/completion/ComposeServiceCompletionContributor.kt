/*
 * Registers basic completion in compose files, handing it to ComposeServiceCompletionProvider when
 * the caret is in an empty compose file or sits two or three levels below a services node. Through
 * andOr, any one of these three patterns is enough once the file is recognised as a compose file.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns.inComposeFile
import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns.inEmptyComposeFile
import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns.services
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns.psiElement

class ComposeServiceCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC,
                psiElement().inComposeFile()
                        .andOr(inEmptyComposeFile,
                                psiElement().withSuperParent(2, services),
                                psiElement().withSuperParent(3, services)
                        ),
                ComposeServiceCompletionProvider())
    }
}
