/*
 * Adds field names to the exclude array of a class's Lombok ToString annotation. The names come
 * from the inspection helper's getOnlyIncludedReferences for the class. They are computed outside
 * the write action, and only the annotation edit runs inside it. Each attribute named exclude is
 * rebuilt as text from its old entries plus the new names, then parsed back into an expression.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.inspection.LombokToStringInspectionHelper
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.UClass

open class ExcludeLazyFieldsFromHeaderFix(
    uClass: UClass
) : AmplicodeLocalQuickFix {

    private val classPointer = UastSmartPointer(uClass, UClass::class.java)

    override fun getFamilyName() = EntityResourceBundle.message("excludeLazyFieldsFromHeader.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val uClass = classPointer.element ?: return
        // This is a hard cast, so the class's source PSI must be a PsiClass.
        val psiClass = uClass.sourcePsi as PsiClass
        val toAdd = LombokToStringInspectionHelper().getOnlyIncludedReferences(psiClass)
            .map { it.name }

        runWriteAction {
            // The class must carry lombok.ToString, because first throws NoSuchElementException
            // when no annotation matches.
            val annotation = psiClass.annotations.first { it.hasQualifiedName(LOMBOK_TO_STRING_FQN) }
            annotation.parameterList.attributes.forEach {
                // Only an existing exclude attribute is rewritten; if the annotation has none, no
                // names are added.
                if (it.attributeName == "exclude") {
                    val arrayAttributeValues = AnnotationUtil.arrayAttributeValues(it.value)
                    appendNewArrayAttributeValues(annotation, arrayAttributeValues, toAdd, project)
                }
            }
        }
    }

    // Rebuilds the "exclude" array from its existing entries plus the new names, without duplicates
    private fun appendNewArrayAttributeValues(
        annotation: PsiAnnotation,
        arrayAttributeValues: List<PsiAnnotationMemberValue>,
        toAdd: List<String>,
        project: Project
    ) {
        // The old value is cleared first and the rebuilt array is set afterwards.
        annotation.setDeclaredAttributeValue("exclude", null)
        val newArrayAttributeValues = arrayAttributeValues
            .map {
                // A string literal such as "id" becomes id; an entry that is not a quoted literal
                // keeps its trimmed source text.
                it.text.trim().removeSurrounding("\"")
            }
            .filter { it.isNotBlank() } + toAdd
        // distinct keeps the first occurrence in order; for example, existing {"a", "b"} with
        // toAdd [b, c] gives {"a", "b", "c"}.
        val newValueText = newArrayAttributeValues
            .distinct()
            .map { "\"$it\"" }
            .joinToString(", ", "{", "}")
        // The text is parsed with the annotation as context, so the result is an array initializer
        // expression.
        val newValue = PsiElementFactory.getInstance(project).createExpressionFromText(newValueText, annotation)
        annotation.setDeclaredAttributeValue("exclude", newValue)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY
}
