/*
 * Offers a create-DTO quick fix when an unresolved reference names the return type of a method in
 * a file that repository search recognizes, including a type wrapped in a single-argument generic.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.inspection.fix.CreateDtoFromRepoMethodReturnTypeFix
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.util.getParentOfType

class RepoReturnTypeUnresolvedDtoRefQuickFixProvider : UnresolvedClassReferenceQuickFixEP {
    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        if (ref !is PsiJavaCodeReferenceElement) {
            return emptyList()
        }
        val method = ref.element.getParentOfType<PsiMethod>(true) ?: return emptyList()
        if (!RepositorySearch.isRepository(method.containingFile)) {
            return emptyList()
        }
        val returnType = method.returnType as? PsiClassReferenceType ?: return emptyList()
        var unresolvedReturnType = returnType
        // A one-argument wrapper is unwrapped, so for List<UserDto> findAll() the check targets
        // UserDto; a wildcard or other non-class argument returns no fix, and types with two
        // arguments are compared as a whole.
        if (unresolvedReturnType.parameterCount == 1) {
            unresolvedReturnType = unresolvedReturnType.parameters[0] as? PsiClassReferenceType ?: return emptyList()
        }
        if (unresolvedReturnType.reference == ref) {
            return listOf(CreateDtoFromRepoMethodReturnTypeFix(ref))
        }
        return emptyList()
    }
}
