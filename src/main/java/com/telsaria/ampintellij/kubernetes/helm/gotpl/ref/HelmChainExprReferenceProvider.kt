/*
 * Gives Go template field-chain expressions inside a Helm chart a reference to the values entry
 * their path names. The provider finds the enclosing chart and climbs from an identifier to its
 * field chain. It then wraps the chain's full path and the chart in a ChartPath for
 * HelmValueReference, which does the lookup at resolve time.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.goide.template.GoTemplateTypes
import com.goide.template.psi.GoTemplateFieldChainExpr
import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.helm.gotpl.fullPath
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

class HelmChainExprReferenceProvider private constructor() : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // No references are produced while the Kubernetes plugin flag is set.
        if (DeploymentPluginUtils.isKubernetesPluginEnabled) return PsiReference.EMPTY_ARRAY
        val chart = HelmChartPsi.containingPsiElement(element) ?: return PsiReference.EMPTY_ARRAY
        val chainExpr = getFieldChain(element) ?: return PsiReference.EMPTY_ARRAY
        chainExpr.fullPath()?.let { path -> return arrayOf(HelmValueReference(element, ChartPath(chart, path))) }
        return PsiReference.EMPTY_ARRAY
    }

    private fun getFieldChain(element: PsiElement): GoTemplateFieldChainExpr? {
        if (element is GoTemplateFieldChainExpr) return element
        // Registration matches identifier tokens, so the chain must be the identifier's direct
        // parent; any other parent gives no reference.
        if (element.node.elementType == GoTemplateTypes.IDENTIFIER) return element.parent as? GoTemplateFieldChainExpr
        return null
    }

    companion object {
        val INSTANCE = HelmChainExprReferenceProvider()
    }
}
