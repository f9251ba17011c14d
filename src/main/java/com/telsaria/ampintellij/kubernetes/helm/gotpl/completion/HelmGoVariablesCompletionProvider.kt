/*
 * Suggests the next segment of a dotted field chain in a Helm chart template, such as what follows
 * .Values or .Release. The provider reads the chain around the caret and drops the segment being
 * typed. It then picks a source by the first segment: chart values for Values, fixed name lists
 * for Release and Files, and keys of the chart file's root mapping for Chart. A chain with no
 * preceding segments gets the top-level object names.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.completion

import com.goide.template.psi.GoTemplateFieldChainExpr
import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.helm.gotpl.fullPath
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartProperty
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLMapping

class HelmGoVariablesCompletionProvider : CompletionProvider<CompletionParameters>() {
    companion object {
        /**
         * These are the first segments matched in addCompletions. Capabilities is offered only at
         * the top level and falls to the empty branch below it.
         */
        val VALUES = "Values"
        val RELEASE = "Release"
        val CHART = "Chart"
        val FILES = "Files"
        val TOP_LEVEL_VALUES = listOf(VALUES, RELEASE, CHART, FILES, "Capabilities")
        val RELEASE_VALUES = listOf("Name", "Namespace", "IsUpgrade", "IsInstall", "Revision", "Service")
        val FILES_VALUES = listOf("Get", "GetBytes", "Glob", "Lines", "AsSecrets", "AsConfig")
    }

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        // No suggestions are added while this flag is true.
        if (DeploymentPluginUtils.isKubernetesPluginEnabled) {
            return
        }
        val originalFile = parameters.originalFile
        // Files that are not inside a Helm chart get no suggestions.
        val chart = HelmChartPsi.containingFile(originalFile) ?: return
        val element = parameters.position.parent

        // Only field chains are handled, and the caret token's direct parent must be the chain
        // itself.
        if (element is GoTemplateFieldChainExpr) {
            val fullPath = element.fullPath()
            // For .Values.image.tag with the caret on tag, path is [Values, image], so
            // topLevelName is Values and localPath is [image].
            val path = fullPath
                    .take(fullPath.size - 1) // all elements except last
            if (path.isNotEmpty()) {
                val topLevelName = path[0]
                val localPath = path.subList(1, path.size)
                val lookupElements = when (topLevelName) {
                    VALUES -> chart.getPropertiesByPath(localPath).map { (key, value) ->
                        HelmChartProperty.createLookupElement(key, value)
                    }
                    RELEASE -> RELEASE_VALUES.map(this::createLookupElement)
                    CHART -> getChartCompletions(chart, localPath)
                    FILES -> FILES_VALUES.map(this::createLookupElement)
                    else -> emptyList()
                }
                if (lookupElements.isNotEmpty())
                    result.addAllElements(lookupElements)
            } else { // no parent path -> top level props
                result.addAllElements(TOP_LEVEL_VALUES.map(this::createLookupElement))
            }
        }
    }

    /**
     * Descends from the chart file's root mapping one key per path element. A missing key or a
     * non-mapping value turns mapping into null, which stays null and yields an empty list. Keys
     * of the mapping reached are capitalized, so a key name is offered as Name.
     */
    private fun getChartCompletions(chart: HelmChartPsi, path: List<String>): List<LookupElement> {
        val chartFile = chart.chartFilePsi
        var mapping = chartFile?.rootMapping
        val myPath = path.toMutableList()
        while (!myPath.isEmpty()) {
            mapping = (mapping?.getKeyValueByKey(myPath[0])?.value) as? YAMLMapping
            myPath.removeAt(0)
        }
        return mapping?.keyValues?.map { it.keyText }
                ?.map(StringUtil::capitalize)
                ?.map { createLookupElement(it) }
                ?: emptyList()
    }

    /**
     * Every fixed-name suggestion uses the property icon.
     */
    private fun createLookupElement(text: String): LookupElementBuilder {
        return LookupElementBuilder.create(text).withIcon(AllIcons.Nodes.Property)
    }

}
