/*
 * Quick fix that removes, from the `of` list of a class's lombok.ToString annotation, each name
 * that LombokToStringInspectionHelper.getOnlyIncludedReferences returns for that class. It keeps
 * the class through a UAST smart pointer and resolves it only when applied. It collects the names
 * to drop, then, inside one write action, filters each `of` attribute's entries by their unquoted
 * text. It writes the remaining entries back as a freshly built array initializer. No preview is
 * offered.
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
import com.intellij.uast.createUastSmartPointer
import org.jetbrains.uast.UClass

open class RemoveFromOfFix(uClass: UClass) : AmplicodeLocalQuickFix {

    /**
     * A smart pointer can follow the class across PSI edits made after the fix is created; if the
     * class is gone by apply time, doApplyFix returns without changing anything.
     */
    private val classPointer = uClass.createUastSmartPointer<UClass>()

    override fun getFamilyName(): String = EntityResourceBundle.message("excludeLazyFieldsFromHeader.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val uElement = classPointer.element ?: return
        val psiClass = uElement.sourcePsi as PsiClass

        val references = LombokToStringInspectionHelper().getOnlyIncludedReferences(psiClass)
        // Only the names are kept, since matching against the annotation entries below is done by
        // plain text.
        val toRemove = references.map { it.name }

        runWriteAction {
            // first() throws when the class carries no lombok.ToString annotation, so the
            // annotation must be present when the fix runs.
            val lombokAnnotation = psiClass.annotations.first { it.hasQualifiedName("lombok.ToString") }
            lombokAnnotation.parameterList.attributes.forEach { ofAttribute ->
                if (ofAttribute.attributeName == "of") {
                    // arrayAttributeValues gives a list both for an array initializer and for a
                    // single bare value, so `of = "id"` and `of = {"id", "name"}` are handled
                    // alike.
                    val arrayAttributeValues = AnnotationUtil.arrayAttributeValues(ofAttribute.value)
                    val newArrayAttributeValues = getNewArrayAttributeValues(arrayAttributeValues, toRemove)
                    updateAttributeValues(lombokAnnotation, newArrayAttributeValues, project)
                }
            }
        }
    }

    private fun getNewArrayAttributeValues(arrayAttributeValues: List<PsiAnnotationMemberValue>, toRemove: List<String>): List<PsiAnnotationMemberValue> {
        // An entry matches when its trimmed text, with surrounding quotes removed, equals a name;
        // for example, {"id", "name", "orders"} with toRemove ["orders"] leaves "id" and "name".
        return arrayAttributeValues
            .filter { value -> !toRemove.contains(value.text.trim().removeSurrounding("\"")) }
    }

    private fun updateAttributeValues(lombokAnnotation: PsiAnnotation, newArrayAttributeValues: List<PsiAnnotationMemberValue>, project: Project) {
        // The attribute is cleared first, and then a whole new value is set, instead of editing
        // the old array in place.
        lombokAnnotation.setDeclaredAttributeValue("of", null)

        // Every kept entry is re-wrapped in quotes as a string literal, and an empty list yields
        // "{}", so removing all names leaves `of = {}`.
        val newValueText = newArrayAttributeValues.joinToString(prefix = "{", postfix = "}", separator = ", ") { "\"" + it.text.trim().removeSurrounding("\"") + "\"" }
        val newValue = PsiElementFactory.getInstance(project).createExpressionFromText(newValueText, lombokAnnotation)

        lombokAnnotation.setDeclaredAttributeValue("of", newValue as PsiAnnotationMemberValue)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
