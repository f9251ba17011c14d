/*
 * Completes data keys of a Kubernetes Secret in a Helm values file. It finds the secret name for
 * the mapping at the caret: a sibling "name" key in the same mapping comes first, and the chart's
 * main values file default at the matching path is the fallback. It then offers the data keys of
 * every project secret returned for that name.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.fullPath
import com.telsaria.ampintellij.kubernetes.util.KubernetesResourceLoader
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

class SecretKeyValuesFileCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // The same-file value takes priority over the chart default; with no name found, no keys
        // are offered.
        val secretName = findSecretNameSameFile(parameters)
            ?: findSecretNameDefaultValuesFile(parameters)
            ?: return

        KubernetesResourceLoader.getInstance(parameters.originalFile.project)
            .getSecretsByName(secretName)
            .flatMap { it.data.keys }
            .map { LookupElementBuilder.create(it) }
            .let(result::addAllElements)
    }

    private fun findSecretNameSameFile(parameters: CompletionParameters): String? {
        // Strict lookup skips the caret leaf; this key/value is the one being edited, and its
        // parent mapping holds the "name" sibling.
        val secretKeyValue = PsiTreeUtil.getParentOfType(parameters.position, YAMLKeyValue::class.java, true)
            ?: return null
        val secretMapping = PsiTreeUtil.getParentOfType(secretKeyValue, YAMLMapping::class.java, true)
            ?: return null

        val secretNameKeyValue = secretMapping.getKeyValueByKey("name")
        return secretNameKeyValue?.valueText
    }

    private fun findSecretNameDefaultValuesFile(parameters: CompletionParameters): String? {
        val helmChart = HelmChartPsi.containingFile(parameters.originalFile)
            ?: return null
        val secretKeyValue = PsiTreeUtil.getParentOfType(parameters.position, YAMLKeyValue::class.java, true)
            ?: return null
        val secretMapping = PsiTreeUtil.getParentOfType(secretKeyValue, YAMLMapping::class.java, true)
            ?: return null
        // This is the key that owns the mapping; with the caret under db.secret.key, secretPath is
        // "db.secret" and the default looked up is "db.secret.name".
        val secretProperty = PsiTreeUtil.getParentOfType(secretMapping, YAMLKeyValue::class.java, true)
            ?: return null
        val secretPath = secretProperty.fullPath()
            ?: return null

        val defaultProperties = helmChart.mainValuesFilePsi?.declaredProperties
            ?: return null
        return defaultProperties["$secretPath.name"]?.defaultValue
    }
}
