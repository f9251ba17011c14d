/*
 * Reports a warning on each annotation attribute value whose DBSchemaBasedReference names a
 * database object that dbObjectNameExists reports as missing. Fields and classes are both checked,
 * and both return nothing while DBeaverAccessible.accessible is false. Otherwise checkAnnotations
 * walks every annotation on the element. For each one, checkAnnotation inspects the references on
 * the source elements of its attribute values. For record classes, checkClass also checks the
 * record components and appends their problems after the class's own.
 */
package com.telsaria.ampsbb.sql.reference.inspection

import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.sql.reference.DBSchemaBasedReference
import com.intellij.codeInspection.AbstractBaseUastLocalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.psi.PsiRecordComponent
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElement

class UnresolvedDbReferenceInspection : AbstractBaseUastLocalInspectionTool() {
    override fun checkField(
        field: UField,
        manager: InspectionManager,
        isOnTheFly: Boolean
    ): Array<ProblemDescriptor> =
        if (!DBeaverAccessible.accessible) {
            emptyArray()
        } else {
            checkAnnotations(field, manager, isOnTheFly)
        }

    override fun checkClass(
        aClass: UClass,
        manager: InspectionManager,
        isOnTheFly: Boolean
    ): Array<ProblemDescriptor> {
        if (!DBeaverAccessible.accessible) {
            return emptyArray()
        }

        var compactConstructorAnnProblems = arrayOf<ProblemDescriptor>()
        // recordHeader is null for non-record classes, so only records take the component branch
        // and others return just the class-level problems.
        val compactConstructorRec = aClass.javaPsi.recordHeader

        if (compactConstructorRec != null) {
            val recordComponents: Array<out PsiRecordComponent> = compactConstructorRec.recordComponents

            // Components that cannot be converted to a UField are dropped rather than failing the
            // inspection.
            val recordFields: List<UField> = recordComponents.toList()
                .mapNotNull { it.toUElement(UField::class.java) }

            compactConstructorAnnProblems = recordFields
                .flatMap { checkAnnotations(it, manager, isOnTheFly).toList() }
                .toTypedArray()

        }
        return checkAnnotations(aClass, manager, isOnTheFly) + compactConstructorAnnProblems
    }

    private fun checkAnnotations(uAnnotated: UAnnotated, manager: InspectionManager, isOnTheFly: Boolean) =
        uAnnotated
            .uAnnotations
            .flatMap { ann -> checkAnnotation(ann, manager, isOnTheFly) }
            .toTypedArray()

    /**
     * Attribute values with no source PSI element are skipped. Each reference gives at most one
     * descriptor, and references of any other type give none.
     */
    private fun checkAnnotation(
        annotation: UAnnotation,
        manager: InspectionManager,
        isOnTheFly: Boolean
    ): List<ProblemDescriptor> = annotation
        .attributeValues
        .mapNotNull { it.expression.sourcePsi }
        .flatMap { element ->
            element.references.mapNotNull { reference ->
                when (reference) {
                    is DBSchemaBasedReference -> if (!reference.dbObjectNameExists()) {
                        // The warning is anchored on the whole attribute value element, not just
                        // the reference range, and carries no quick fix.
                        manager.createProblemDescriptor(
                            element,
                            reference.getUnresolvedMessage(),
                            null as LocalQuickFix?,
                            ProblemHighlightType.WARNING,
                            isOnTheFly
                        )
                    } else {
                        null
                    }
                    else -> null
                }
            }
        }
}
