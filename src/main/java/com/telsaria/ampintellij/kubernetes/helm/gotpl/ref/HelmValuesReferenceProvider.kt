/*
 * Links a key in a Helm values file back to the template expressions that read it. The provider
 * builds a reference from the key's full dotted path and the enclosing chart. On resolve, the
 * reference searches that chart for the path. When the first path segment names a subchart, it
 * also searches that subchart with the rest of the path. Each field chain it finds is wrapped in a
 * HelmValueReferencePsi, so navigation lands on the expression in its template file.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.goide.template.psi.GoTemplateFieldChainExpr
import com.telsaria.ampintellij.kubernetes.helm.gotpl.psi.HelmTemplateResolver
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.fullPath
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.ResolveResult
import com.intellij.psi.SyntheticElement
import com.intellij.psi.impl.FakePsiElement
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue

class HelmValuesReferenceProvider private constructor() : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val kv = element as? YAMLKeyValue ?: return PsiReference.EMPTY_ARRAY
        val chart = HelmChartPsi.containingPsiElement(element) ?: return PsiReference.EMPTY_ARRAY
        val path = kv.fullPath()
        return arrayOf(Reference(element, chart, path))
    }

    companion object {
        val INSTANCE = HelmValuesReferenceProvider()
    }

    /**
     * A soft reference over the default range whose targets are recomputed on every resolve.
     */
    class Reference(
        ref: PsiElement,
        private val chart: HelmChartPsi,
        private val path: String
    ) : PsiReferenceBase.Poly<PsiElement?>(ref, true) {
        override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
            val result = findReferencesInChart(chart, path)
                .map { resultPsi -> HelmValueReferencePsi(resultPsi) }
            return PsiElementResolveResult.createResults(result)
        }

        /**
         * For image.tag with no subchart named image, only the chart itself is searched for
         * image.tag. For sub.image.tag with a subchart named sub, the subchart is searched for
         * image.tag and the parent chart for sub.image.tag, and both results are merged.
         */
        private fun findReferencesInChart(chart: HelmChartPsi, path: String): Set<GoTemplateFieldChainExpr> {
            // The linked set drops duplicates and keeps subchart hits ahead of the chart's own
            // hits.
            val result = linkedSetOf<GoTemplateFieldChainExpr>()
            val pathFragments = path.split('.')
            val subchart = chart.findSubchart(pathFragments[0])
            if (subchart != null) {
                result.addAll(findReferencesInChart(subchart, pathFragments.subList(1, pathFragments.size).joinToString(".")))
            }
            result.addAll(HelmTemplateResolver.getInstance(chart.project).findAllExpressionsByPath(chart, path))
            return result
        }
    }


    /**
     * Helper class to navigate from values.yaml key to chart templates expressions
     */
    class HelmValueReferencePsi(private val actualElement: GoTemplateFieldChainExpr) : FakePsiElement(), SyntheticElement {
        override fun getParent(): PsiElement {
            return actualElement
        }

        override fun getName(): String? {
            return actualElement.text
        }

        override fun getNavigationElement(): GoTemplateFieldChainExpr {
            return actualElement
        }

        override fun getLocationString(): String {
            return actualElement.containingFile.name
        }
    }
}
