/*
 * Abstract per-project service that builds the Swing component for editing an entity attribute's
 * type. Callers obtain the registered implementation through getInstance.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import javax.swing.JComponent

abstract class TypeFieldFactory {

    abstract fun getTypeField(
        entityPointer: SmartPsiElementPointer<PsiClass>,
        props: JpaAttributeForm,
        field: AttributeTypeField,
        item: EntityAttributeModel
    ): JComponent

    companion object {
        @JvmStatic
        fun getInstance(project: Project): TypeFieldFactory = project.getService(TypeFieldFactory::class.java)
    }
}
