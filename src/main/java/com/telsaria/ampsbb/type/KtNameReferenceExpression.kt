/*
 * Follows a Kotlin name reference to its declaration and resolves that element's value, or returns
 * null when it does not resolve. The handled PSI type is fully qualified because it shares this
 * class's name.
 */
package com.telsaria.ampsbb.type

class KtNameReferenceExpression : PsiElementValueResolver<org.jetbrains.kotlin.psi.KtNameReferenceExpression> {
    override fun psiElementType(): Class<org.jetbrains.kotlin.psi.KtNameReferenceExpression> {
        return org.jetbrains.kotlin.psi.KtNameReferenceExpression::class.java
    }

    override fun resolve(psiElement: org.jetbrains.kotlin.psi.KtNameReferenceExpression): PsiValueHolder? {
        return psiElement.reference?.resolve()?.let {
            PsiValueProvider.resolvedValueWithHolder(it)
        }
    }
}
