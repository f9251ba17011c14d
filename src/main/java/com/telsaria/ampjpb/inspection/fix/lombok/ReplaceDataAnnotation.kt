/*
 * Quick fix that swaps a class's annotation for lombok Getter, Setter, ToString and
 * RequiredArgsConstructor, then generates equals and hashCode. It first runs the inherited
 * ExcludeLazyFieldsFix changes, then replaces the annotation in its own write action. Generation
 * only happens if an editor is already open for the file.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateEqualsAndHashCodeHandler
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.findExistingEditor
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class ReplaceDataAnnotation(uClass: UClass) : ExcludeLazyFieldsFix(uClass) {

    override fun getFamilyName(): String = EntityResourceBundle.message("replaceData.fix")

    /**
     * The fix opens its own write action and then calls an editor handler, which has to run
     * outside one.
     */
    override fun startInWriteAction() = false

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // The parent fix runs first, so its edits are in place before the annotation is replaced.
        super.doApplyFix(project, descriptor)
        val psiElement = descriptor.psiElement
        val php = psiElement.containingFile

        runWriteAction {
            // If no replacer exists for this element, the replacement is skipped, but
            // equals/hashCode generation below still runs.
            val replacer = AnnotationReplacer.getInstance(psiElement) ?: return@runWriteAction
            val annotations = listOf(
                "lombok.Getter",
                "lombok.Setter",
                "lombok.ToString",
                "lombok.RequiredArgsConstructor"
            )
            replacer.replace(psiElement, annotations)
        }

        val editor = php.findExistingEditor() ?: return
        JpabGenerateEqualsAndHashCodeHandler().invoke(project, editor, php)
    }
}
