/*
 * Provides an editor action that opens a ReColumnsDialog for the class selected in the active text
 * editor. The action is shown only when it is invoked from one of four named action places.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.re.ReColumnsDialog
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiUtilBase
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class EntityAttributeFromDbAction : JpbProjectAction(EntityResourceBundle.message("entity.attribute.from.db"), AllIcons.Nodes.DataSchema) {
    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // Each lookup returns early and does nothing if it fails: when the selected editor is not
        // a text editor, when it has no PSI file, or when getSelectedClass finds no class.
        val editor = (FileEditorManager.getInstance(project).selectedEditor as? TextEditor)?.editor ?: return
        val psiFile = PsiUtilBase.getPsiFileInEditor(editor, project) ?: return
        val clazz = psiFile.getSelectedClass(editor) ?: return
        ReColumnsDialog(project, clazz).show()
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // The action is enabled and visible only for the four listed places and is hidden
        // everywhere else.
        e.presentation.isEnabledAndVisible =
            isActionInPlace(e, "GoToAction")
                    || isActionInPlace(e, "keyboard shortcut")
                    || isActionInPlace(e, "ICON_NAVIGATION_SECONDARY_BUTTON")
                    || isActionInPlace(e, "TopPropertiesPanelActions")
    }

    /**
     * BGT makes customUpdate run on a background thread rather than the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
