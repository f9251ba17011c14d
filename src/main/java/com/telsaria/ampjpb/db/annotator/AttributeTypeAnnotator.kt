/*
 * Flags entity fields that the association inspection's filter accepts. It offers three quick
 * fixes on each flagged field: make it many-to-one, make it one-to-one, or make it transient. The
 * annotation has INFORMATION severity and an empty message, so it mainly serves as an anchor for
 * those fixes.
 */
package com.telsaria.ampjpb.db.annotator

import com.telsaria.ampjpb.inspection.AssociationNotMarkedInspection
import com.telsaria.ampjpb.inspection.fix.MakeAttributeManyToOneFix
import com.telsaria.ampjpb.inspection.fix.MakeAttributeOneToOneFix
import com.telsaria.ampjpb.inspection.fix.MakeFieldTransientFix
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElement

class AttributeTypeAnnotator : Annotator {

    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        if (!element.isPhysical) return
        val project = element.project
        // Skipped while indexing or before project initialization, because the inspection filter
        // and the fixes depend on resolved project data.
        if (!project.isInitialized || DumbService.isDumb(project)) {
            return
        }
        val field = element.toUElement(UField::class.java)
        if (field != null) {
            // A fresh inspection instance is created for every element; only fields its filter
            // accepts continue.
            if (!AssociationNotMarkedInspection().doFilterField(field, project)) {
                return
            }
            val annotationBuilder: AnnotationBuilder = holder.newAnnotation(HighlightSeverity.INFORMATION, "")
                .range(element.textRange)

            val inspectionManager = InspectionManager.getInstance(element.project)
            // newLocalQuickFix needs a ProblemDescriptor, so one is built for the same element
            // with an empty message and no fixes of its own.
            val problemDescriptor:ProblemDescriptor = inspectionManager.createProblemDescriptor(
                element,
                "",
                true,
                LocalQuickFix.EMPTY_ARRAY,
                ProblemHighlightType.INFORMATION
            );

            // Falls back to an empty name when the Java PSI is not a PsiField.
            val fieldName = (field.javaPsi as? PsiField)?.name.orEmpty()

            val fixes = listOf(
                MakeAttributeManyToOneFix(project, fieldName, element),
                MakeAttributeOneToOneFix(project, fieldName, element),
                MakeFieldTransientFix()
            )
            // Each fix is registered over the whole element's text range before the annotation is
            // created; create must come last.
            fixes.forEach {
                annotationBuilder.newLocalQuickFix(it, problemDescriptor).range(element.textRange)
                    .registerFix()
            }
            annotationBuilder.create()
        }
    }
}
