/*
 * Describes a query-method completion site: the enclosing class, the declared return type when one
 * is written, and a postfix flag. The factory returns null for positions it does not recognise or
 * when no enclosing class is found.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType
import com.intellij.psi.PsiElement
import com.intellij.psi.util.parents
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElement

data class QueryMethodCompletionRequest(val parentRepoClass: PsiClass, val returnType: PsiType?, val isPostfixCompletion: Boolean) {

    companion object
}

fun QueryMethodCompletionRequest(position: PsiElement): QueryMethodCompletionRequest? {
    // For a field identifier, the return type comes from the UAST field's type reference and is
    // null when the parent is not a UField.
    if (position.isJavaFieldIdentifier()) {
        val repoClass = position.getContainingRepoClass() ?: return null
        val uElement = position.toUElement()
        val returnType = (uElement?.uastParent as? UField)?.typeReference?.type;
        return QueryMethodCompletionRequest(repoClass, returnType, false)

    } else if (
        position.toUElement().isIncompleteMethodDeclarationWithNoType() ||
        position.isIncorrectIncompleteMethodDeclarationWithNoType()
    ) {
        // Walks the ancestors, excluding the position itself, to the nearest one that converts to
        // a UClass.
        val pc = position.parents(false)
                .mapNotNull { it.toUElement() }
                .firstOrNull { it is UClass }
                ?.javaPsi as? PsiClass
                ?: return null
        // No return type is known here because the declaration has no type written.
        return QueryMethodCompletionRequest(pc, null, false)
    }
    return null
}
