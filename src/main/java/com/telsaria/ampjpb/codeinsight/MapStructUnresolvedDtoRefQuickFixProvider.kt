/*
 * Offers a create-DTO quick fix for an unresolved Java class reference written inside a MapStruct
 * mapper, in a project that MapStruct detection accepts; every other case yields an empty list.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.inspection.fix.CreateDtoFromMapStructFix
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiReference

class MapStructUnresolvedDtoRefQuickFixProvider : UnresolvedClassReferenceQuickFixEP {
    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        if (ref !is PsiJavaCodeReferenceElement) {
            return emptyList()
        }
        val containingClass = ref.element.getContainingClass() ?: return emptyList()
        // Checked after the containing-class lookup, so references outside any class return early
        // without this project-level test.
        if (!MapStructUtil.isMapStructProject(ref.element.project)) {
            return emptyList()
        }
        if (MapStructUtil.isMapStructMapper(containingClass)) {
            return listOf(CreateDtoFromMapStructFix(ref))
        }
        return emptyList()
    }
}
