/*
 * Opens the bundled DBeaver instruction markdown in an editor. An open editor whose file ends with
 * the bundled name is reused. Otherwise the classpath resource is copied to a new temp file, which
 * is opened on the UI thread. A text-with-preview editor is then switched to preview-only.
 */
package com.telsaria.ampsbb.sql.structure

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.FileOutputStream

class DBeaverInstructionHelper(val project: Project) {

    fun showDBeaverInstruction() {
        val fileEditorManager = FileEditorManager.getInstance(project)

        // Temp copies are named prefix + random part + bundled name, so the suffix match finds any
        // copy opened earlier.
        val existsEditor = fileEditorManager.allEditors
            .firstOrNull { it.file.name.endsWith(bundledFileName) }

        if (existsEditor != null) {
            fileEditorManager.openEditor(OpenFileDescriptor(project, existsEditor.file), true)
            return
        }

        // copy the bundled instruction into a temp file so it can be opened in an editor
        val tempFile = FileUtil.createTempFile(prefix, bundledFileName)
        // If the resource is missing, the temp file stays empty but is still opened.
        val inputStream = this::class.java.classLoader.getResourceAsStream(bundledFileName)
        inputStream?.use {
            FileOutputStream(tempFile).use {
                inputStream.copyTo(it)
            }
        }

        invokeLater {
            // The refresh makes the new file visible to the VFS; if it still can't be found,
            // nothing opens.
            val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(tempFile)
                ?: return@invokeLater

            val editors = fileEditorManager.openFile(virtualFile, true)

            for (editor in editors) {
                // Only the first preview-capable editor has its layout changed.
                if (editor is TextEditorWithPreview) {
                    editor.layout = TextEditorWithPreview.Layout.SHOW_PREVIEW
                    break
                }
            }
        }
    }

    companion object {
        private const val bundledFileName = "dbeaver-integration-instruction.md"
        private const val prefix = "amplicode-dbeaver-"
    }
}
