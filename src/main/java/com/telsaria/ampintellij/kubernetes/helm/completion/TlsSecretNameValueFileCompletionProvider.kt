/*
 * Suggests TLS secret names for Helm values files, using the secrets that KubernetesResourceLoader
 * returns for the file's project. Each secret becomes a lookup element that carries the Secret
 * object and uses its metadata name as lookup string. The nested Renderer reads that object back
 * to show a secret icon with the namespace as type text.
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
import com.intellij.util.asSafely
import io.fabric8.kubernetes.api.model.Secret

class TlsSecretNameValueFileCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        val project = parameters.originalFile.project
        val secrets = KubernetesResourceLoader.getInstance(project).getTlsSecrets()

        result.addAllElements(secrets.map { secret ->
            LookupElementBuilder.create(secret, secret.metadata.name)
                .withRenderer(Renderer())
        })
    }

    class Renderer : LookupElementRenderer<LookupElement>() {

        override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation?) {
            if (element == null) return
            // Elements whose object is not a Secret get no presentation changes.
            val secret = element
                .`object`?.asSafely<Secret>()
                ?: return

            presentation?.apply {
                itemText = element.lookupString
                icon = KubernetesIcons.Resources.secret
                typeText = secret.metadata.namespace
            }
        }
    }
}
