/*
 * Context-menu action that adds attributes from the entity linked to the DTO class under the
 * caret. customUpdate shows it only in popup places, and only when EntityDtoService finds an
 * entity for the selected class. That lookup runs in a nonBlocking block that is executed
 * synchronously. doActionPerformed resolves the same class, picks an anchor member near the caret,
 * and passes the entity's bean, the DTO class and its directory to AddAttributesToDtoHandler.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.msg.MainResourceBundle.message
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.util.getSelectedClass
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.util.endOffset
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class SyncDtoWithEntityAction :
        JpbProjectAction(message("add.attributes.from.entity"), JpaIcons.Jpa.Dto) {

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Runs customUpdate on a background thread, so the PSI and entity lookup stays off the UI
        // thread.
        return ActionUpdateThread.BGT
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        if (!isActionInPlace(e, "popup")) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        e.presentation.isEnabledAndVisible = nonBlocking {
            val psiClass = getPsiClass(e, project) ?: return@nonBlocking false
            EntityDtoService.getInstance(project).findEntityByDtoClass(psiClass) != null
        }.executeSynchronously()
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val file = e.getData(CommonDataKeys.PSI_FILE) ?: return
        val selectedEditor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val offset = selectedEditor.editor.caretModel.offset
        // The anchor below is the first field whose end offset is past the caret. With the caret
        // at 50 and fields ending at 40 and 90, the second field is chosen. With the caret at 120
        // no field qualifies, and the anchor is null for classes.
        val dtoClass = file.getSelectedClass(selectedEditor.editor) ?: return
        // first member ending after the caret; interfaces fall back to methods
        val anchor = dtoClass.fields.find { offset < it.endOffset }
            ?: if (dtoClass.isInterface) dtoClass.methods.find { offset < it.endOffset } else null
        val dtoDir = file.containingDirectory
        // Repeats the lookup done during update and ends without action when no entity matches.
        val entityClass = EntityDtoService.getInstance(project).findEntityByDtoClass(dtoClass) ?: return
        AddAttributesToDtoHandler.getInstance(project)
            .addAttributesToDto(dtoDir, PojoBeanFactory.getBean(entityClass), dtoClass, null, anchor)
    }

    /**
     * Resolves the class the same way doActionPerformed does, from the event's PSI file and the
     * caret of the selected text editor. It returns null when either is missing.
     */
    private fun getPsiClass(e: AnActionEvent, project: Project): PsiClass? {
        val file = e.getData(CommonDataKeys.PSI_FILE) ?: return null
        val selectedEditor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return null
        return file.getSelectedClass(selectedEditor.editor)
    }
}
