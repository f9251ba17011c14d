/*
 * Resolves a method call by finding a descendant whose type some registered resolver handles, then
 * resolving that descendant instead of the call.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.util.PsiTreeUtil

class PsiMethodCallExpressionResolver : PsiElementValueResolver<PsiMethodCallExpression> {
    override fun psiElementType(): Class<PsiMethodCallExpression> {
        return PsiMethodCallExpression::class.java
    }

    override fun resolve(psiElement: PsiMethodCallExpression): PsiValueHolder? {
        val knownTypes = PsiElementValueResolver.EP.extensions
                .map { it.psiElementType() }
                .toTypedArray()

        // findChildOfAnyType searches the call's descendants and takes the first match, and the
        // result is null when nothing matches.
        return PsiTreeUtil.findChildOfAnyType(psiElement, *knownTypes)
                ?.let { PsiValueProvider.resolvedValueWithHolder(it) }
    }
}
