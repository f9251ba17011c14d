/*
 * Offers a create-projection quick fix for an unresolved Java reference used directly as a type,
 * kept only if the fix itself reports that it is available.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.inspection.fix.CreateProjectionFix
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiTypeElement
import com.intellij.psi.PsiReference

class ProjectionUnresolvedQuickFixProvider : UnresolvedClassReferenceQuickFixEP {

    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        if (ref.element.language != JavaLanguage.INSTANCE) {
            return emptyList()
        }
        return ref.element.parent.takeIf { it is PsiTypeElement }
            ?.let {
                val fix = CreateProjectionFix(ref)
                val availableFix = fix.takeIf { it.isAvailable(ref.element.containingFile.project, null, ref.element.containingFile) }
                // This return leaves createQuickFixes itself, so the outer fallback only covers
                // references whose parent is not a type element.
                return availableFix?.let { listOf(it) } ?: emptyList()
            } ?: emptyList()
    }

    override fun isLonerFix() = false
}
