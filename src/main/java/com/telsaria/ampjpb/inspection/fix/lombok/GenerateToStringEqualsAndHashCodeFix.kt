/*
 * Runs the plugin's equals/hashCode generator and then its toString generator on the file that
 * holds the reported problem. The fix works only when an editor is already open for that file;
 * otherwise it returns without changes.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.action.creation.entity.JpabGenerateEqualsAndHashCodeHandler
import com.telsaria.ampjpb.action.creation.entity.JpabGenerateToStringActionHandler
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.findExistingEditor
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

class GenerateToStringEqualsAndHashCodeFix : AmplicodeLocalQuickFix {

    override fun getFamilyName() = EntityResourceBundle.message("generateEqualsAndHashCode.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // The problem element is assumed to belong to a file, and the not-null assertion throws if
        // it does not.
        val file = descriptor.psiElement.containingFile!!
        val editor = file.findExistingEditor() ?: return
        JpabGenerateEqualsAndHashCodeHandler().invoke(project, editor, file)
        JpabGenerateToStringActionHandler().invoke(project, editor, file)
    }

    /**
     * The fix does not start inside a write action, so the two handlers run outside one.
     */
    override fun startInWriteAction() = false
}
