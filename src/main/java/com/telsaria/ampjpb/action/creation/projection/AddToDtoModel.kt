/*
 * Builds a DTOModel for an existing DTO class and reads its style flags from the class's current
 * PSI.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.util.psiDelegate
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifier

class AddToDtoModel(dtoClass: PsiClass) : DTOModel(dtoClass.project) {
    val dtoClass: PsiClass? by dtoClass.psiDelegate()
    override val attributes: MutableList<DtoAttributeModel> = ArrayList()

    /**
     * The flags are read once, at construction. isMutable is true if at least one field is not
     * final, so a class with no fields gets false.
     */
    init {
        isMutable = dtoClass.fields.any { !it.hasModifierProperty(PsiModifier.FINAL) }
        isLombokValueInUse = dtoClass.annotations.any { it.hasQualifiedName("lombok.Value") }
        isJavaRecord = dtoClass.isRecord
    }
}
