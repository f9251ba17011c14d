/*
 * Suggests the name of every ConfigMap the project's resource loader returns, creating one lookup
 * entry per ConfigMap. Each entry carries its ConfigMap object. The Renderer reads that object
 * back to show the name, a ConfigMap icon and the namespace. Same-named ConfigMaps in different
 * namespaces thus appear as separate entries, told apart by namespace.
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
import io.fabric8.kubernetes.api.model.ConfigMap

class ConfigMapNameValuesFileCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val project = parameters.originalFile.project
        val configMaps = KubernetesResourceLoader.getInstance(project).getConfigMaps()
        result.addAllElements(
            configMaps.map {
                // The ConfigMap becomes the element's object so the Renderer can reach its
                // namespace; metadata.name is the inserted text.
                LookupElementBuilder.create(it, it.metadata.name)
                    .withRenderer(ConfigMapNameValuesFileCompletionProvider.Renderer())
            }
        )
    }

    class Renderer : LookupElementRenderer<LookupElement>() {

        override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation?) {
            // Elements without a ConfigMap object are left unrendered, and the cast makes
            // configMap non-null below.
            val configMap = element?.`object` as? ConfigMap ?: return

            presentation?.itemText = element.lookupString
            presentation?.icon = KubernetesIcons.Resources.configMap
            // The namespace appears as the grey type text beside the name.
            presentation?.typeText = configMap.metadata.namespace
        }
    }

}
