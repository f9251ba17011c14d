/*
 * Extract entry for one method, carrying its related PSI elements alongside the inherited
 * selection flag and related methods.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampjpb.model.MethodPsi
import com.intellij.psi.PsiElement

class ExtractMethodInfo(
        val method: MethodPsi,
        val relatedElements: List<PsiElement>,
        isSelected: Boolean = false,
        relatedMethods: MutableSet<MethodPsi> = mutableSetOf()
) : ExtractInfo(isSelected, relatedMethods) {
}
