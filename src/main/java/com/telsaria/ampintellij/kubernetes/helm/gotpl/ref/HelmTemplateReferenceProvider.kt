/*
 * Links a quoted template name in a Helm template to that template's declaration. The literal's
 * value and the enclosing chart are passed to HelmTemplateResolver. A HelmTemplateReference is
 * built only when a declaration is found, so unresolved names get no reference at all.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.goide.template.psi.GoTemplateStringLiteral
import com.telsaria.ampintellij.kubernetes.helm.gotpl.psi.HelmTemplateResolver
import com.telsaria.ampintellij.kubernetes.helm.gotpl.value
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

class HelmTemplateReferenceProvider private constructor() : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val ref = element as? GoTemplateStringLiteral ?: return PsiReference.EMPTY_ARRAY
        val name = ref.value() ?: return PsiReference.EMPTY_ARRAY
        val chart = HelmChartPsi.containingPsiElement(ref) ?: return PsiReference.EMPTY_ARRAY
        // The target is resolved here, when references are built, and stays fixed inside the
        // reference.
        val target = HelmTemplateResolver.getInstance(ref.project).resolveTemplateDeclaration(chart, name)
        return if (target != null) arrayOf(HelmTemplateReference(ref, target)) else PsiReference.EMPTY_ARRAY
    }

    companion object {
        val INSTANCE = HelmTemplateReferenceProvider()
    }
}
