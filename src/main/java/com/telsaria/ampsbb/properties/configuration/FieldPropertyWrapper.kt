/*
 * Exposes a field as a property whose type is the field's declared type.
 */
package com.telsaria.ampsbb.properties.configuration

import com.intellij.psi.PsiField
import com.intellij.psi.PsiType

private class FieldPropertyWrapper(psiField: PsiField) : PropertyWrapper<PsiField>(psiField) {
    override val psiType: PsiType = psiMember.type
}
