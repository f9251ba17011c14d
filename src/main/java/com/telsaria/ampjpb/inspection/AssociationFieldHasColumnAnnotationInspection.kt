/*
 * Reports a @Column annotation on an association field of an entity class that is mapped with
 * @ManyToOne or @OneToOne. checkFile converts the file to UAST and visits every field of each
 * entity class. collectProblems yields at most one problem per field. Annotation names are looked
 * up through project.getJpaFqn for the field's module rather than hard-coded.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.inspection.fix.RemoveAnnotationFix
import com.telsaria.ampjpb.inspection.fix.ReplaceAnnotationFix
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.AttributeUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.createProblem
import com.telsaria.ampjpb.util.module
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.util.ClassUtil
import org.jetbrains.uast.UField
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement

class AssociationFieldHasColumnAnnotationInspection : JpaLocalInspectionTool() {
    override fun checkFile(
        psiFile: PsiFile,
        manager: InspectionManager,
        isOnTheFly: Boolean
    ): Array<ProblemDescriptor>? {
        // A file that UAST cannot convert returns null, which means no problems are reported.
        val file = psiFile.toUElement(UFile::class.java) ?: return null

        // Fields for which collectProblems returns null are dropped, leaving one descriptor per
        // offending field.
        return file.classes.asSequence()
            .filter { EntityUtil.isEntity(it.javaPsi) }
            .flatMap { it.fields.asSequence() }
            .mapNotNull { collectProblems(it, manager, isOnTheFly) }
            .toList()
            .toTypedArray()

    }

    private fun collectProblems(uField: UField, manager: InspectionManager, onTheFly: Boolean): ProblemDescriptor? {
        val project = manager.project
        val module = uField.module()

        // Находим аннотацию @Column
        val columnAnnotation = uField.uAnnotations
            .firstOrNull { it.qualifiedName == project.getJpaFqn(module, JpaAttributeAnnotation.Column) }
            ?: return null

        // Проверим, что это ассоциация
        if (AttributeUtil.getMappingType(uField.javaPsi as PsiMember) != EntityAttribute.MappingType.ASSOCIATION) {
            return null
        }

        // Найдём ассоциацию @ManyToOne или @OneToOne
        val toOneAnn = uField.uAnnotations
            .firstOrNull {
                // getJpaFqn is evaluated again for each annotation being compared.
                it.qualifiedName == project.getJpaFqn(module, JpaAttributeAnnotation.ManyToOne)
                        || it.qualifiedName == project.getJpaFqn(module, JpaAttributeAnnotation.OneToOne)
            } ?: return null

        // The message carries the short name of the matched annotation, e.g. a qualified name
        // ending in ManyToOne gives "ManyToOne". It falls back to "<unknown>" when the qualified
        // name is null.
        val problemMsg = MainResourceBundle.message(
            "inspection.associationFieldHasColumnAnnotation.warning",
            toOneAnn.qualifiedName?.let { ClassUtil.extractClassName(it) } ?: "<unknown>"
        )
        // The !! throws if the @Column annotation has no source element. Two fixes are offered:
        // remove the @Column, or replace it with the module's JoinColumn annotation.
        return manager.createProblem(columnAnnotation.sourcePsi!!, problemMsg, onTheFly,
            RemoveAnnotationFix("Column"),
            object : ReplaceAnnotationFix(project.getJpaFqn(module, JpaAttributeAnnotation.JoinColumn), true) {
                // The replace fix overrides its label with a localized message.
                override fun getName(): String {
                    return MainResourceBundle.message("inspection.associationFieldHasColumnAnnotation.replaceFix")
                }
            }
        )
    }
}
