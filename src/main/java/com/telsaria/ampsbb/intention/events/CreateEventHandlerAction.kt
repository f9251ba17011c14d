/*
 * Lets the user add application event listeners to a bean class. The action shows only when the
 * selected class is a bean. When run, it finds a text editor for that class and opens a wizard for
 * choosing events. It then writes one listener per chosen event in a single write command and
 * refreshes the project view tree.
 */
package com.telsaria.ampsbb.intention.events

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.event.EventGenerationWizard
import com.telsaria.ampsbb.palette.bean.event.NewApplicationEventListenerHandler
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.asSafely
import javax.swing.Icon

class CreateEventHandlerAction(text: String = SpringBundle.message("create.event.handler"),
                               icon: Icon = SpringIcons.Events.listenerIcon
) : SbbElementCreationAction(text, icon) {

    override fun skipLicenseCheck(): Boolean = true

    /**
     * Visibility follows the selected class: with no selected class, or one that is not a bean,
     * the action is both disabled and hidden.
     */
    override fun customUpdate(e: AnActionEvent, project: Project) {
        e.presentation.isEnabledAndVisible = ActionUtils.getSelectedPsiClass(e)?.let {
            BeanSearch.isBean(it)
        } ?: false
    }

    override fun createElements(
        project: Project,
        event: AnActionEvent,
        directory: PsiDirectory
    ): Array<PsiElement>? {
        // Without a selected class the method returns null at once, and a missing text editor
        // likewise ends it before the wizard opens.
        val selectedClass = ActionUtils.getSelectedPsiClass(event) ?: return null
        // Without an editor in the context, use the one opened for the selected class
        val editor = CommonDataKeys.EDITOR.getData(event.dataContext) ?: FileEditorManager.getInstance(project)
            .getEditors(selectedClass.containingFile.virtualFile).firstOrNull()
            .asSafely<TextEditor>()?.editor ?: return null

        val dialog = EventGenerationWizard(project)
        // Only a confirmed dialog leads to edits; cancelling returns null with nothing changed.
        if (dialog.showAndGet()) {
            val selectedListeners = dialog.selectedEvents
            // All listeners and the tree refresh run inside one write command, so the edits are
            // grouped together.
            WriteCommandAction.runWriteCommandAction(project) {
                selectedListeners.forEach {
                    // Chosen events with no resolved class are skipped, as is a class for which no
                    // handler instance is returned; the last flag is false when the event came
                    // from the gutter icon.
                    it.psiClass?.let { eventClass ->
                        NewApplicationEventListenerHandler.getInstance(selectedClass)?.createListener(
                            selectedClass,
                            editor,
                            eventClass,
                            dialog.modifier,
                            !event.isFromGutterIcon()
                        )
                    }
                }

                SbbProjectViewPane.updateTree(project)
            }
        }

        // Every path returns null; the result is the edited code, not a returned element.
        return null
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
