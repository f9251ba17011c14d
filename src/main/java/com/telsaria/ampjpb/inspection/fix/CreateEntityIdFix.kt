/*
 * Quick fix for an entity that lacks an ID. It finds the class around the flagged element and an
 * editor already open on that class. It then asks the attribute generation handler for an ID
 * attribute placed first, using a non-modal state. If either the class or the editor is missing,
 * it does nothing, and its preview is always empty.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project

/**
 * Generate entity ID fix.
 * Takes existing entity editor and invokes field generation with proper parameters
 */
internal class CreateEntityIdFix : AmplicodeLocalQuickFix {

    /**
     * The family name is the same message as the display name.
     */
    override fun getFamilyName() = getName()

    override fun getName(): String = MainResourceBundle.message("inspection.entityIdMissing.fix.createEntityId")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val problemAnnotation = descriptor.psiElement
        // Only the class containing the flagged element is used. An element outside any class ends
        // the fix.
        val clazz = problemAnnotation.getContainingClass() ?: return
        // No editor is opened here. If the class is not already shown in an editor, the fix
        // returns without effect.
        val editor = clazz.findExistingEditor() ?: return
        GenerateEntityAttributeHandler.invoke(
            project,
            editor,
            clazz,
            GenerateEntityAttributeHandler.NewAttributeType.ID,
            EntityAttributeEditDialog.InsertPosition.First,
            ModalityState.nonModal()
        )
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return  IntentionPreviewInfo.EMPTY
    }
}
