/*
 * Opens the plugin's inspector as a floating popup over the current editor and keeps it in step
 * with that editor. Both the action and the free function follow one path: find the inspector for
 * the editor, force and schedule an inspector update, build the popup, and record it on the editor
 * under INSPECTOR_POPUP. Message bus subscriptions tied to the popup's lifetime cancel it when the
 * plugin's tool window is shown or when files are opened, closed or switched. On close, the editor
 * key is cleared, forced updates end and the tool window is refreshed.
 */
package com.telsaria.ampjpb.action

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.INSPECTOR_POPUP
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.inspector.ToolWindowModelUpdater
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import java.awt.Dimension

class ShowInspectorPopup : JpbProjectAction(), DumbAware {

    override fun getActionUpdateThread(): ActionUpdateThread {
        // The action's update is run on a background thread.
        return ActionUpdateThread.BGT
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val editor = FileEditorManager.getInstance(project).selectedTextEditor
        // Only EditorImpl editors are handled; if there is no selected text editor or it is
        // another implementation, nothing happens.
        val editorImpl = editor as? EditorImpl ?: return
        showInspectorPopup(editorImpl, project)
    }

    companion object {
        const val PLACE = "ProModePopup"
        const val ID = "ShowInspectorPopup"
    }
}

fun showInspectorPopup(editorImpl: EditorImpl, project: Project) {
    val toolWindowManager = PluginToolWindowManager.getInstance(project)
    // No popup is shown when the manager has no inspector for this editor.
    val inspector = toolWindowManager.getInspector(editorImpl) ?: return

    val jpaInspector = inspector
    val toolWindowModelUpdater = ToolWindowModelUpdater.getInstance(project)
    // The forced flag stays on for the popup's lifetime until onClosed resets it.
    toolWindowModelUpdater.isForceUpdateInspector = true
    toolWindowModelUpdater.scheduleInspectorUpdate(editorImpl)

    // Content is filled synchronously here, in addition to the update scheduled above.
    jpaInspector.updateContent(editorImpl)

    val popup = JBPopupFactory.getInstance()
        .createComponentPopupBuilder(jpaInspector.component, jpaInspector.focusComponent)
        .setResizable(true)
        .setFocusable(true)
        .setCancelOnClickOutside(false)
        .setCancelKeyEnabled(true)
        .setMovable(true)
        .setRequestFocus(true)
        .setDimensionServiceKey(project, "ProModePopup", false)
        .setTitle("Inspector")
        .setMinSize(Dimension(300, 350))
        .setShowBorder(true)
        .setModalContext(false)
        .addListener(object : JBPopupListener {
            override fun onClosed(event: LightweightWindowEvent) {
                editorImpl.putUserData(INSPECTOR_POPUP, null)
                toolWindowModelUpdater.isForceUpdateInspector = false
                toolWindowManager.refreshToolWindow()
            }
        })
        .createPopup()

    // Connecting with the popup as the Disposable ends both subscriptions when the popup is
    // disposed.
    project.messageBus.connect(popup).subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
        override fun toolWindowShown(toolWindow: ToolWindow) {
            // Only the plugin's own tool window closes the popup; other tool windows are ignored.
            if (toolWindow.id != PluginToolWindowManager.getInstance(project).toolWindowId) {
                return
            }
            editorImpl.putUserData(INSPECTOR_POPUP, null)
            popup.cancel()
            // The refresh runs on a pooled thread after a 500 ms sleep, rather than inside the
            // listener call.
            ApplicationManager.getApplication().executeOnPooledThread {
                Thread.sleep(500)
                toolWindowManager.refreshToolWindow()
            }
        }
    })
    project.messageBus.connect(popup).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
        override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
            closePopup()
        }

        override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
            closePopup()
        }

        override fun selectionChanged(event: FileEditorManagerEvent) {
            closePopup()
        }

        private fun closePopup() {
            editorImpl.putUserData(INSPECTOR_POPUP, null)
            popup.cancel()
        }
    })
    popup.showInBestPositionFor(editorImpl)
    // The key is set after the popup is shown; onClosed and the listeners above set it back to
    // null.
    editorImpl.putUserData(INSPECTOR_POPUP, popup)

}
