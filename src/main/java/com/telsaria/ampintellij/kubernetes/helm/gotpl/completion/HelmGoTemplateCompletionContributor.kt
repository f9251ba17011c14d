/*
 * Registers basic completion for Go template files that belong to a Helm chart. String tokens get
 * template-name suggestions and identifier tokens get built-in object and values suggestions. Both
 * registrations use the same chart-template filter, so files outside a chart get neither.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.completion

import com.goide.template.GoTemplateTypes
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPatterns
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns

class HelmGoTemplateCompletionContributor : CompletionContributor() {
    init {
        extend(CompletionType.BASIC,
                PlatformPatterns.psiElement(GoTemplateTypes.STRING)
                        .with(HelmChartPatterns.fromChartTemplates()),
                HelmTemplateNameCompletionProvider()
        )
        extend(CompletionType.BASIC,
                PlatformPatterns.psiElement(GoTemplateTypes.IDENTIFIER)
                        .with(HelmChartPatterns.fromChartTemplates()),
                HelmGoVariablesCompletionProvider()
        )
    }
}
