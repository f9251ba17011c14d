/*
 * Offers a create-DTO quick fix when an unresolved Java class reference sits inside a ModelMapper
 * map call, such as modelMapper.map(order, OrderDto.class) with OrderDto missing.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.inspection.fix.CreateDtoFromModelMapperFix
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.util.getParentOfType

class ModelMapperUnresolvedDtoRefQuickFixProvider : UnresolvedClassReferenceQuickFixEP {
    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        if (ref !is PsiJavaCodeReferenceElement) {
            return emptyList()
        }
        // The library check runs first, so projects without ModelMapper fail fast before any tree
        // walk or resolve.
        if (!HProjectUtils.isClassAvailableInLibraries(ref.element.project, "org.modelmapper.ModelMapper")) {
            return emptyList()
        }
        // The strict search takes the nearest enclosing call, so a reference inside a nested call
        // within the map arguments finds that inner call and gets no fix.
        val methodCallExpression = ref.element.getParentOfType<PsiMethodCallExpression>(strict =  true) ?: return emptyList()
        val methodExpression = methodCallExpression.methodExpression
        val containingClass = (methodExpression.resolve()).getContainingClass() ?: return emptyList()
        if (containingClass.qualifiedName == "org.modelmapper.ModelMapper") {
            if (methodExpression.referenceName == "map") {
                return listOf(CreateDtoFromModelMapperFix(ref))
            }
        }
        return emptyList()
    }
}
