/*
 * Suggests environment variable names for a Compose service, based on the service's image. From
 * the caret element it climbs to the enclosing service key and parses it. It then wraps the
 * service in a ComposeServiceDescriptor and asks that descriptor's imageSupport for candidate
 * variables. Variables the service already declares are dropped. Each suggestion is inserted with
 * a suffix that matches the surrounding YAML form: "=" inside a list item, ": " inside a mapping.
 * Each lookup item also carries an analytics event.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.parser.service.ComposeServiceParser
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLSequenceItem

internal class ComposeEnvironmentCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val positionElement: PsiElement = parameters.position
        // No suggestions are offered while typing inside a comment.
        if (positionElement is PsiComment) {
            return
        }

        val cursor = parameters.offset
        val keyStart = positionElement.textOffset
        val text = positionElement.text
        // The prefix is the element text up to the caret; e.g. an element starting at offset 100
        // with the caret at 103 and text "POSxyz" yields "POS".
        val positionText = text.substring(0, cursor - keyStart)

        // This is the same upward walk as in the Dockerfile intention: it stops at the first
        // service match, or yields null at the file.
        var serviceElement: PsiElement? = if (positionElement is PsiFile) null else positionElement.parent
        while (serviceElement != null) {
            if (ComposePatterns.service.accepts(serviceElement)) {
                break
            }
            if (serviceElement is PsiFile) {
                serviceElement = null
                break
            }
            serviceElement = serviceElement.parent
        }

        // If the service node is not a key-value or cannot be parsed, completion ends silently.
        val serviceKeyValue = serviceElement as? YAMLKeyValue ?: return
        val composeService = ComposeServiceParser.parseService(serviceKeyValue) ?: return

        val composeFile = parameters.originalFile.asComposeFile()
        val serviceName = serviceKeyValue.keyText
        val serviceDescriptor = ComposeServiceDescriptor(serviceName, composeService, composeFile)

        // Images without an imageSupport get no suggestions.
        val imageSupport = serviceDescriptor.imageSupport ?: return

        // Keys already present in the service's envs are filtered out, so a variable is never
        // suggested twice.
        val suggestions: List<String> = imageSupport.suggestEnvironmentVariables(serviceDescriptor)
                .filter { envKey ->
                    !composeService.envs.containsKey(envKey)
                }
        if (suggestions.isEmpty()) {
            return
        }

        // e.g. environment:
        //      -
        //        --> here
        val insertSuffix = if (positionElement.parent.parent is YAMLSequenceItem) "=" else ": "

        // The result set's prefix matcher is replaced so that filtering uses only the text before
        // the caret.
        result.withPrefixMatcher(positionText)
                .addAllElements(
                        suggestions.map { suggestion ->
                            LookupElementBuilder.create(suggestion)
                                    .withInsertHandler { insertionContext, item ->
                                        val insertedText = item.lookupString + insertSuffix

                                        // The range from start to tail is replaced with the name
                                        // plus suffix; e.g. choosing "DB" in a list item writes
                                        // "DB=".
                                        insertionContext.document.replaceString(
                                                insertionContext.startOffset,
                                                insertionContext.tailOffset,
                                                insertedText
                                        )

                                        // The document is committed before the caret moves so the
                                        // PSI matches the edited text; the caret lands just after
                                        // the suffix.
                                        insertionContext.commitDocument()
                                        insertionContext.editor.caretModel.moveToOffset(insertionContext.startOffset + insertedText.length)
                                    }
                                    .withAnalyticsEvent(CompletionId("docker_compose.env"), "docker_image" to serviceDescriptor.composeService.image)
                        })
    }
}
