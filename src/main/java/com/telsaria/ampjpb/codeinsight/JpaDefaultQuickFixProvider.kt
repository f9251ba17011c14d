/*
 * Extension that picks at most one fix for an unresolved Java reference, based on the element's
 * parent. Inside an entity class, a reference used as a type gets CreateCustomEntityFix at once.
 * Otherwise, a reference in a reference list gets CreateMappedSupperClassEntityFix and one in a
 * method call gets CreateMethodToRepositoryFix, each returned only if its isAvailable passes.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.inspection.fix.CreateCustomEntityFix
import com.telsaria.ampjpb.inspection.fix.CreateMappedSupperClassEntityFix
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceList
import com.intellij.psi.PsiTypeElement

class JpaDefaultQuickFixProvider : UnresolvedClassReferenceQuickFixEP {

    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        val element = ref.element
        // Non-Java elements, such as Kotlin ones, get nothing here; KotlinQuickFixProvider
        // registers fixes for those.
        if (element.language != JavaLanguage.INSTANCE) {
            return emptyList()
        }

        val parent = element.parent

        // In an entity where the reference is not a type element, control falls through to the
        // parent checks below.
        element.getContainingClass()
            ?.takeIf(EntityUtil::isEntity)?.also {
            if (parent is PsiTypeElement) {
                return listOf(CreateCustomEntityFix(ref))
            }
        }

        val fix: AmplicodeBaseIntentionAction = when (parent) {
            is PsiReferenceList -> {
                CreateMappedSupperClassEntityFix(ref)
            }
            is PsiMethodCallExpression -> {
                CreateMethodToRepositoryFix(ref)
            }
            else -> {
                return emptyList()
            }
        }

        // Availability is tested with a null editor against the element's own file; a false result
        // yields an empty list.
        return fix.takeIf { it.isAvailable(element.containingFile.project, null, element.containingFile) }
            ?.let { listOf(it) }
            ?: emptyList()
    }

    /**
     * Keeps the interface's default loner behaviour.
     */
    override fun isLonerFix() = super.isLonerFix()

}
