/*
 * Quick fix that removes the annotation at the problem element and then runs the toString
 * generation handler on the same file. Generation happens only if an editor for that file is
 * already open.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateToStringActionHandler
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.findExistingEditor
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

class ReplaceToStringFix : AmplicodeLocalQuickFix {

    override fun getFamilyName(): String = EntityResourceBundle.message("replaceToString.fix")

    /**
     * The fix is not run inside a write action, because it ends by invoking an editor handler.
     */
    override fun startInWriteAction() = false

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val psiElement = descriptor.psiElement
        val declaration = psiElement.containingFile

        // A missing AnnotationReplacer skips the removal but does not stop the generation step.
        AnnotationReplacer.getInstance(psiElement)?.removeAnnotation(psiElement)

        // If no editor is open for the file, only the annotation removal takes effect.
        val editor = declaration.findExistingEditor() ?: return
        JpabGenerateToStringActionHandler().invoke(project, editor, declaration)
    }
}
