/*
 * Contract for value resolvers, each declaring the PSI class it handles and registered through the
 * EP extension point.
 */
package com.telsaria.ampsbb.type

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface PsiElementValueResolver<T : PsiElement> {
    fun psiElementType(): Class<T>
    fun resolve(psiElement: T): PsiValueHolder?

    companion object {
        val EP: ExtensionPointName<PsiElementValueResolver<*>> = ExtensionPointName("com.telsaria.ampsbb.psi.valueResolver")
    }
}
