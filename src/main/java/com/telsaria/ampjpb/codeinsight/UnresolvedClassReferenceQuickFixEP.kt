package com.telsaria.ampjpb.codeinsight

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiReference

/**
 * Extension point through which providers contribute fixes for unresolved class references.
 */
interface UnresolvedClassReferenceQuickFixEP {
    companion object {
        val EP_NAME = ExtensionPointName.create<UnresolvedClassReferenceQuickFixEP>("com.telsaria.ampjpb.unresolvedClassReferenceQuickFixProvider")
    }

    /**
     * @return true if only the first fix should be shown in intention actions popup or false - if all
     */
    fun isLonerFix(): Boolean = true

    /**
     * Returns an empty list when the provider does not apply to this reference.
     */
    fun createQuickFixes(ref: PsiReference): List<IntentionAction>
}
