/*
 * Offers the names of templates defined in the current Helm chart when the caret is inside a
 * string literal accepted by the template-or-include pattern. It climbs from the caret to the
 * enclosing string literal and checks the pattern. It then finds the chart of the original file
 * and asks the project's template resolver for every template name in that chart.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.completion

import com.goide.template.psi.GoTemplateStringLiteral
import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.helm.gotpl.psi.HelmTemplatePatterns
import com.telsaria.ampintellij.kubernetes.helm.gotpl.psi.HelmTemplateResolver
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

class HelmTemplateNameCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        if (DeploymentPluginUtils.isKubernetesPluginEnabled) {
            return
        }
        val file = parameters.originalFile
        val position = parameters.position

        // Passing true makes the search start above the caret token itself. Without an enclosing
        // literal, nothing is added.
        val stringLiteral = PsiTreeUtil.getParentOfType(position, GoTemplateStringLiteral::class.java, true)
                ?: return
        // Strings outside a template or include call get no suggestions.
        if (!HelmTemplatePatterns.templateOrInclude().accepts(stringLiteral, context))
            return

        // The chart is found from the original file. Outside a chart, nothing is added.
        val helmChart = HelmChartPsi.containingFile(file) ?: return
        val project = file.project

        val templateNames = HelmTemplateResolver.getInstance(project)
                .getAllTemplateNames(helmChart)

        result.addAllElements(templateNames.map(LookupElementBuilder::create))
    }
}
