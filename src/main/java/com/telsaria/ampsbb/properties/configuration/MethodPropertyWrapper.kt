/*
 * Exposes a method as a property typed by its first parameter, which must exist.
 */
package com.telsaria.ampsbb.properties.configuration

import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType

private class MethodPropertyWrapper(psiMethod: PsiMethod) : PropertyWrapper<PsiMethod>(psiMethod) {
    override val psiType: PsiType = psiMember.parameterList.parameters[0].type
}
