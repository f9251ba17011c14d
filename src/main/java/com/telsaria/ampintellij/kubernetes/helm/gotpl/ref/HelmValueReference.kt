/*
 * Resolves a template field chain to the values entries its path names, asking
 * HelmTemplateResolver again on each multiResolve call.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.telsaria.ampintellij.kubernetes.helm.gotpl.psi.HelmTemplateResolver
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult

/**
 * The range covers the whole element, and the reference is not soft; resolving may give zero, one
 * or several targets.
 */
class HelmValueReference(ref: PsiElement, private val chartPath: ChartPath) :
    PsiReferenceBase.Poly<PsiElement?>(ref, TextRange(0, ref.textLength), false) {

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val (chart, path) = chartPath
        return PsiElementResolveResult.createResults(HelmTemplateResolver.getInstance(chart.project).resolveValueByPath(chart, path))
    }
}
