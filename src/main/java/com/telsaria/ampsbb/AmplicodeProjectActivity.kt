/*
 * At project startup, runs an app-wide repository check once on the EDT, then wires a shared inlay
 * editor listener to the editor event multicaster according to a registry flag. The listener gets
 * caret and document events from all editors and is its own disposable parent, and the currently
 * selected text editor is shown at once. A registry listener tied to the project's lifetime
 * re-applies this wiring or tears it down whenever the flag changes.
 */
package com.telsaria.ampsbb

import com.telsaria.ampjpb.util.AmplicodeUpdateService
import com.telsaria.ampsbb.intention.inlay.InlayActionEditorListener
import com.telsaria.ampsbb.intention.inlay.InlayUtils
import com.intellij.ide.util.runOnceForApp
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AmplicodeProjectActivity : ProjectActivity {

    companion object {
        private const val ADD_REPOSITORY_TASK_ID = "ADD_AMPLICODE_PLUGIN_REPOSITORY"
    }

    override suspend fun execute(project: Project) {
        // runOnceForApp keys on the task id, so the check runs once for the application rather
        // than once per opened project.
        runOnceForApp(ADD_REPOSITORY_TASK_ID) {
            withContext(Dispatchers.EDT) {
                AmplicodeUpdateService.checkAndAddRepositoryIfNeed()
            }
        }

        addInlayActionEditorListener(project)
    }

    private fun addInlayActionEditorListener(project: Project) {
        val eventMulticaster = EditorFactory.getInstance().eventMulticaster
        val editorListener = InlayActionEditorListener.getInstance()
        val registryValue = InlayUtils.getEnableRegistry()

        if (registryValue.asBoolean()) {
            // The listener instance is shared across projects, so removing it before adding keeps
            // a single registration when a second project opens.
            eventMulticaster.removeCaretListener(editorListener)
            eventMulticaster.removeDocumentListener(editorListener)
            eventMulticaster.addCaretListener(editorListener, editorListener)
            eventMulticaster.addDocumentListener(editorListener, editorListener)

            (FileEditorManager.getInstance(project).selectedEditor as? TextEditor)?.let {
                editorListener.showLater(it.editor)
            }
        }

        // Registered with the project as disposable, so each open project adds its own registry
        // listener, and it is dropped when that project closes.
        registryValue.addListener(object : RegistryValueListener {
            override fun afterValueChanged(value: RegistryValue) {
                if (registryValue.asBoolean()) {
                    eventMulticaster.removeCaretListener(editorListener)
                    eventMulticaster.removeDocumentListener(editorListener)
                    eventMulticaster.addCaretListener(editorListener, editorListener)
                    eventMulticaster.addDocumentListener(editorListener, editorListener)

                    (FileEditorManager.getInstance(project).selectedEditor as? TextEditor)?.let {
                        editorListener.showLater(it.editor)
                    }
                } else {
                    eventMulticaster.removeCaretListener(editorListener)
                    eventMulticaster.removeDocumentListener(editorListener)
                    editorListener.clean()
                }
            }
        }, project)
    }
}
