/*
 * Quick fix whose modifyAttribute sets an entity attribute model's cardinality to many-to-one and
 * leaves its other properties alone. Its family name is a localized message that includes the
 * attribute name.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class MakeAttributeManyToOneFix(
    val project: Project,
    val attributeName: String,
    psiElement: PsiElement
) : ModifyJpaAttributeFix(psiElement) {

    override fun modifyAttribute(model: EntityAttributeModel) {
        model.cardinality = EntityAttribute.Cardinality.MANY_TO_ONE
    }

    override fun getFamilyName(): String =
        EntityResourceBundle.message("IndexesEditor.validation.makeManyToOneFix", attributeName)
}
