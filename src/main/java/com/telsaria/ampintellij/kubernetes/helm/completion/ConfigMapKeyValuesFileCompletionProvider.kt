/*
 * Offers completion of data keys from ConfigMaps the project's resource loader knows, picking the
 * ConfigMap by a name read from the YAML around the caret. The name comes first from a "name" key
 * in the mapping that encloses the caret. Failing that, it comes from the default value that the
 * chart's main values file declares for the enclosing key's path plus ".name". If neither source
 * gives a name, nothing is suggested.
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

class ConfigMapKeyValuesFileCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val project = parameters.originalFile.project
        // The same-file name takes priority; the values-file lookup runs only when the first
        // returns null.
        val configMapName = findConfigMapNameSameFile(parameters) ?: findConfigMapNameDefaultValuesFile(parameters) ?: return
        val keys = KubernetesResourceLoader.getInstance(project)
            .getConfigMapsByName(configMapName)
            .flatMap { it.data.keys }
        result.addAllElements(keys.map { LookupElementBuilder.create(it) })
    }

    private fun findConfigMapNameSameFile(parameters: CompletionParameters): String? {
        // Strict search starts above the caret element, so the enclosing key-value pair is found.
        val keyValue = PsiTreeUtil.getParentOfType(parameters.position, YAMLKeyValue::class.java, true) ?: return null
        val configMapNode = PsiTreeUtil.getParentOfType(keyValue, YAMLMapping::class.java, true) ?: return null
        return configMapNode.getKeyValueByKey("name")?.valueText
    }

    private fun findConfigMapNameDefaultValuesFile(parameters: CompletionParameters): String? {
        val chart = HelmChartPsi.containingFile(parameters.originalFile) ?: return null
        val keyValue = PsiTreeUtil.getParentOfType(parameters.position, YAMLKeyValue::class.java, true) ?: return null
        val configMapNode = PsiTreeUtil.getParentOfType(keyValue, YAMLMapping::class.java, true) ?: return null
        // This is the key that holds the ConfigMap mapping; its path names the values-file
        // property.
        val configMapKeyValue = PsiTreeUtil.getParentOfType(configMapNode, YAMLKeyValue::class.java, true) ?: return null
        val configMapPath = configMapKeyValue.fullPath() ?: return null
        val mainValuesFile = chart.mainValuesFilePsi ?: return null
        val declaredProps = mainValuesFile.declaredProperties ?: return null
        // For example, a path of app.config looks up the property app.config.name and returns its
        // default value.
        return declaredProps.get("$configMapPath.name")?.defaultValue
    }


}
