/*
 * Quick fix that turns the field holding the problem element into a non-owning attribute. It first
 * creates an inverse attribute through EntityUtil, then removes the remembered join column
 * annotation. Finally it sets mappedBy to the new attribute's name and commits the field back
 * through EntityWriter. startInWriteAction returns false, so the platform does not wrap doApplyFix
 * in a write action.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.uast.UastSmartPointer
import com.intellij.uast.createUastSmartPointer
import org.jetbrains.uast.UAnnotation

class OneToManyPerformanceFix(
        joinColumnAnnotation: UAnnotation,
        private val columnName: String?
) : AmplicodeLocalQuickFix {

    /**
     * Kept as a smart pointer so that the annotation can be found again after PSI edits; if it no
     * longer resolves, element is null and the removal is skipped.
     */
    private val joinColumnAnnotation: UastSmartPointer<UAnnotation> = joinColumnAnnotation.createUastSmartPointer()

    override fun startInWriteAction() = false

    override fun getFamilyName(): String =
            EntityResourceBundle.message("EntityPropertiesPanel.optimizations.fix.makeAttributeNotOwnerFix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // Because the strict flag is true, the element itself is excluded and the field comes from
        // an ancestor; if there is no enclosing field, the fix does nothing.
        val psiField = PsiTreeUtil.getParentOfType(descriptor.psiElement, PsiField::class.java, true) ?: return
        // The inverse attribute is built before any edit, so if it cannot be created, the join
        // column stays in place and mappedBy is never written.
        val nonOwningAttribute = createInverseAttribute(psiField) ?: return

        removeJoinColumnAnnotation()
        addMappedByAttribute(psiField, nonOwningAttribute.name)
    }

    private fun createInverseAttribute(psiField: PsiField): EntityAttribute? {
        val entityAttributePsi = EntityAttributePsi.getInstance(psiField)

        entityAttributePsi ?: return null
        // The columnName passed to the constructor is forwarded here unchanged and may be null.
        return EntityUtil.createInverseAttribute(entityAttributePsi, entityAttributePsi.entity, true, null, columnName)
    }

    private fun removeJoinColumnAnnotation() {
        val annotation = joinColumnAnnotation.element ?: return
        val psi = annotation.sourcePsi ?: return

        AnnotationReplacer.getInstance(psi)?.removeAnnotation(psi)
    }

    private fun addMappedByAttribute(psiField: PsiField, mappedByName: String) {
        val entityAttributePsi = EntityAttributePsi.getInstance(psiField)
        // The model is read after the join column removal; only mappedBy is changed, and then the
        // whole attribute is committed onto the same field.
        val entityAttributeModel = entityAttributePsi.model
        entityAttributeModel.mappedBy = mappedByName

        EntityWriter.getInstance(psiField).commitAttributeToPsi(
                entityAttributePsi.entity,
                entityAttributeModel,
                psiField
        )
    }
}
