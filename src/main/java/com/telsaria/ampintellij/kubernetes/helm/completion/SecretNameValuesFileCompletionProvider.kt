/*
 * Completes Secret names from the project's cluster resources, ignoring the surrounding YAML. Each
 * lookup element carries the Secret object itself, so the nested renderer can show an icon and the
 * secret's namespace beside the name.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.util.KubernetesResourceLoader
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.util.ProcessingContext
import io.fabric8.kubernetes.api.model.Secret

class SecretNameValuesFileCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        KubernetesResourceLoader.getInstance(parameters.originalFile.project)
            .getSecrets()
            .map {
                // The lookup string is the name and the attached object is the Secret. Secrets
                // sharing a name in different namespaces become separate entries, told apart only
                // by their type text.
                LookupElementBuilder.create(it, it.metadata.name)
                    .withRenderer(Renderer())
            }.let(result::addAllElements)
    }

    class Renderer : LookupElementRenderer<LookupElement>() {
        override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation?) {
            if (element == null) return
            // Elements whose object is not a Secret are left unrendered by this renderer.
            val secret = element.`object` as? Secret ?: return

            presentation?.itemText = element.lookupString
            presentation?.icon = KubernetesIcons.Resources.secret
            // The namespace is shown as the grey type text on the right of the entry.
            presentation?.typeText = secret.metadata.namespace
        }
    }
}
