/*
 * Registers two reference providers for Go templates in Helm charts. String literals matching the
 * template-name pattern go to the template provider, and identifier tokens inside chart template
 * files go to the field-chain provider.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.goide.template.GoTemplateTypes
import com.telsaria.ampintellij.kubernetes.helm.gotpl.psi.HelmTemplatePatterns
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPatterns
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

class HelmGoTemplateReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(HelmTemplatePatterns.templateName(), HelmTemplateReferenceProvider.INSTANCE)
        // Single identifier tokens are matched here, not whole chains.
        registrar.registerReferenceProvider(
            PlatformPatterns.psiElement(GoTemplateTypes.IDENTIFIER)
                .with(HelmChartPatterns.fromChartTemplates()), HelmChainExprReferenceProvider.INSTANCE
        )
    }
}
