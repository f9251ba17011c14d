/*
 * Collects the environment variables known for the enclosing YAML document, drops the ones already
 * named in the nearest sequence, and passes the rest to the subclass's four-argument
 * addCompletions as a name-to-default map.
 */
package com.telsaria.ampintellij.kubernetes.completion

import com.telsaria.ampintellij.kubernetes.KubernetesEnvironmentProvider
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getKeyTextValue
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

abstract class KubernetesEnvCompletionProviderBase : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // Completion outside any YAML document yields nothing.
        val resourcePsi = PsiTreeUtil.getParentOfType(parameters.position.originalElement, YAMLDocument::class.java, true) ?: return
        // The nearest enclosing sequence is taken to be the env list. If there is none, no names
        // are excluded.
        val envSeqPsi = PsiTreeUtil.getParentOfType(parameters.position.originalElement, YAMLSequence::class.java, true)
        val envSeqItemsPsi = envSeqPsi?.items
        val existingEnvNames = if (envSeqPsi != null && envSeqItemsPsi != null) {
            envSeqItemsPsi.mapNotNull {
                // Items that are not mappings, or that lack a name key, contribute no name.
                val item = it.value as? YAMLMapping

                item?.getKeyTextValue("name")
            }
        } else {
            listOf()
        }
        // Later filtering goes by map key, and the subclasses use the key as the variable name and
        // the value as its default.
        val env = KubernetesEnvironmentProvider.getEnvironmentVariables(resourcePsi)

        // Variables already declared in the env sequence are not offered again
        addCompletions(parameters, context, env.minus(existingEnvNames.toSet()), result)
    }

    abstract fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, env: Map<String, String>, result: CompletionResultSet)
}
