/*
 * Gives the attribute form a type field whose component is a `TypeFieldWithAction`, built from the
 * field, the entity pointer, the form and the attribute.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.AttributeTypeField
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.TypeFieldFactory
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import javax.swing.JComponent

class JpaTypeFieldFactory : TypeFieldFactory() {

    /**
     * Builds a new component on every call, passing the entity pointer, form and attribute through
     * unchanged.
     */
    override fun getTypeField(entityPointer: SmartPsiElementPointer<PsiClass>, props: JpaAttributeForm,
                              field: AttributeTypeField, item: EntityAttributeModel): JComponent {
        return TypeFieldWithAction(field, entityPointer, props, item)
    }
}
