/*
 * Adds attributes to a JPA entity from its DTOs or projections, for the class at the caret in the
 * selected text editor. customUpdate shows the action only in popup menus or the
 * "TopPropertiesPanelActions" place, and only when that class passes EntityUtil.isEntity.
 * doActionPerformed looks up DTOs and projections for the entity's qualified name through
 * EntityDtoService. If any exist, it passes the entity and the file's directory to
 * AddAttributesFromDtoHandler. If none exist, it first offers to create a DTO and calls the
 * handler only after the creation dialog closes with OK.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilBase
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class SyncEntityWithDtosAction : JpbProjectAction(MainResourceBundle.message("entity.attributes.from.dto"), JpaIcons.Jpa.Dto) {
    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Anywhere other than a popup or the "TopPropertiesPanelActions" place, the action is
        // hidden without looking at the editor.
        if (!ActionPlaces.isPopupPlace(e.place) && !isActionInPlace(e, "TopPropertiesPanelActions")) {
            e.presentation.setEnabledAndVisible(false)
            return
        }
        // The entity check runs inside nonBlocking, and executeSynchronously waits for its Boolean
        // before the presentation is set; the update thread is BGT (see getActionUpdateThread).
        e.presentation.setEnabledAndVisible(nonBlocking {
            val psiClass = getPsiClass(e, project)
            EntityUtil.isEntity(psiClass)
        }.executeSynchronously())
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // The action needs a file, a selected text editor and a class at that editor's caret; if
        // any of these is missing it returns without feedback.
        val file = getFile(e, project) ?: return
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val pc = file.getSelectedClass(editor.editor) ?: return
        if (!EntityUtil.isEntity(pc)) return

        // A class with no qualified name gives null here, which isNullOrEmpty treats like an
        // entity without DTOs, so the user gets the create-DTO prompt.
        val dtos = pc.qualifiedName?.let { EntityDtoService.getInstance(project).getDtosAndProjectionsForEntity(it) }
        if (!dtos.isNullOrEmpty()) {
            AddAttributesFromDtoHandler.getInstance(project).addAttributesToEntity(file.containingDirectory, EntityPsi.getInstance(pc) as Entity)
        } else {
            // The Yes answer of showYesNoDialog compares equal to Messages.OK, so only Yes goes on
            // to the creation dialog.
            if (Messages.showYesNoDialog(MainResourceBundle.message("intention.create.dto.confirmation.message"),
                            MainResourceBundle.message("intention.create.dto.confirmation.title"),
                            Messages.getQuestionIcon()) == Messages.OK) {
                // The dialog opens in the entity's own directory with the entity preselected; a
                // null dialog from the provider ends the action.
                val dialog: DtoCreateDialog = DtoDialogProvider.INSTANCE.dtoCreateDialog(project, pc.containingFile.containingDirectory) ?: return
                dialog.selectPojoClass(pc)
                // Cancelling the creation dialog leaves the entity unchanged.
                if (dialog.showAndGet()) {
                    AddAttributesFromDtoHandler.getInstance(project).addAttributesToEntity(file.containingDirectory, EntityPsi.getInstance(pc) as Entity)
                }
            }
        }
    }

    /**
     * Returns null when the selected editor is not a text editor or no file can be found.
     */
    private fun getPsiClass(e: AnActionEvent, project: Project): PsiClass? {
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return null
        return getFile(e, project)?.let { it.getSelectedClass(editor.editor) }
    }

    /**
     * The event's PSI_FILE takes precedence, and the file shown in the selected text editor is the
     * fallback; null when neither is available.
     */
    private fun getFile(e: AnActionEvent, project: Project): PsiFile? {
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor
        var file = e.getData(CommonDataKeys.PSI_FILE)
        if (file == null) {
            file = editor?.let { PsiUtilBase.getPsiFileInEditor(it.editor, project) }
        }
        return file
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
