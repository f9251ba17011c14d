package com.telsaria.ampjpb.action.creation.entity

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

/**
 * Links an entity class with a dto class and an optional mapping method
 *
 * @property entityPointer - pointer to the entity PsiClass
 * @property dtoPointer - pointer to the dto PsiClass
 * @property method - mapping method between the entity and the dto, if any
 * @property direction represent mapping direction from entity to dto or vice versa
 * @property isReturnCollection is type of returning value is collection
 * @property isAcceptCollection is type of accepting value is collection
 */
class EntityDtoModel(
        entityClass: PsiClass,
        dtoClass: PsiClass,
        val method: PsiMethod? = null,
        val direction: MappingDirection? = null,
        val isReturnCollection: Boolean = false,
        val isAcceptCollection: Boolean = false
) {
    /**
     * Smart pointers survive PSI reparsing, so the model can be held across edits; dereference may
     * return null once a class is deleted.
     */
    val entityPointer: SmartPsiElementPointer<PsiClass> = entityClass.createSmartPointer()
    val dtoPointer: SmartPsiElementPointer<PsiClass> = dtoClass.createSmartPointer()
}
