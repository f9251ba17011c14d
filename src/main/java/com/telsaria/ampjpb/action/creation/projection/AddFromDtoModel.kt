/*
 * Pairs a DTO class with two attribute lists, one of entity attributes and one of DTO attributes,
 * to act as an AttributesOwner. Both lists start empty and are filled by callers.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.psiDelegate
import com.intellij.psi.PsiClass

class AddFromDtoModel(dtoClass: PsiClass) : AttributesOwner {

    /**
     * The class is read through psiDelegate, so the property is typed nullable.
     */
    val dtoClass: PsiClass? by dtoClass.psiDelegate()

    val entityAttributes: MutableList<EntityAttribute> = ArrayList()
    override val attributes: MutableList<DtoAttributeModel> = ArrayList()

}
