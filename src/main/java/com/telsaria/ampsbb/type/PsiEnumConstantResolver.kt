/*
 * Resolves an enum constant to its declared name, so the constant RED yields the string "RED", and
 * the holder is never null.
 */
package com.telsaria.ampsbb.type

import com.intellij.psi.PsiEnumConstant

class PsiEnumConstantResolver : PsiElementValueResolver<PsiEnumConstant> {
    override fun psiElementType(): Class<PsiEnumConstant> {
        return PsiEnumConstant::class.java
    }

    override fun resolve(psiElement: PsiEnumConstant): PsiValueHolder {
        return PsiValueHolder(psiElement, psiElement.name)
    }
}
