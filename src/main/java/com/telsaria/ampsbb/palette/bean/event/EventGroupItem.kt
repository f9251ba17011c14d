/*
 * A palette item for one event group. When triggered, it opens the event generation wizard on that
 * group and inserts one listener method per chosen event into the bean class focused in the active
 * text editor. It then refreshes the project view tree.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.palette.ListenersPaletteContributor
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class EventGroupItem(val name: String, icon: Icon? = SpringIcons.Events.listenerIcon) :
        Item(ListenersPaletteContributor.CATEGORY, icon) {

    override fun getCaption(): String = name
    override fun skipLicenseCheck(): Boolean = true

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // The action does nothing if the selected editor is not a text editor, if no class is
        // focused, or if the focused class is not a bean.
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val beanPsi = EditorUtils.getFocusedPsiClass(psiFile, editor.editor) ?: return
        if (!BeanSearch.isBean(beanPsi)) return
        val dialog = EventGenerationWizard(project, name)
        if (dialog.showAndGet()) {
            val selectedListeners = dialog.selectedEvents
            selectedListeners.forEach {
                // Events whose class does not resolve are skipped. If no handler is found for the
                // bean, no method is generated for that event.
                val eventClass = it.psiClass ?: return@forEach
                NewApplicationEventListenerHandler.getInstance(beanPsi)
                        ?.createListener(beanPsi, editor.editor, eventClass, dialog.modifier, insertToCaretPosition)
            }
            // The refresh runs whenever the dialog was confirmed, even if no listener was actually
            // created.
            SbbProjectViewPane.updateTree(project)
        }
    }
}
