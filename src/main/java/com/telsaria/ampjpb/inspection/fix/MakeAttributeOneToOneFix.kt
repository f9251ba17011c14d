/*
 * Quick fix that turns an entity attribute model into an owning one-to-one relation and fills in
 * its column name. Its family name is a localized message naming the attribute.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class MakeAttributeOneToOneFix(
        val project: Project,
        val attributeName: String,
        psiElement: PsiElement
) : ModifyJpaAttributeFix(psiElement) {

    override fun modifyAttribute(model: EntityAttributeModel) {
        model.cardinality = EntityAttribute.Cardinality.ONE_TO_ONE
        model.owner = true
        // The column name is generated last, so the generator receives a model whose cardinality
        // and owner flag are already updated.
        model.column = EntityDesignHelper.getInstance(project).generateAttributeColumnName(model)
    }

    override fun getFamilyName(): String =
            EntityResourceBundle.message("IndexesEditor.validation.makeOneToOneFix", attributeName)
}
