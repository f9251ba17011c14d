/*
 * Edits a property as a classpath resource reference, using a borderless text field with a Browse
 * action. The action opens a file chooser limited to the resource and source roots of the module
 * that owns the file in the selected text editor. The chosen file becomes a path relative to its
 * source root, written into the field as "classpath:<path>". The descriptor given to the
 * constructor is reused for every browse, and its roots are reset each time.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.SFieldWithActionsTextAccessor
import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import javax.swing.JComponent
import javax.swing.border.Border
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType

class FileItemEditor(
        project: Project,
        private val fileChooserDescriptor: FileChooserDescriptor
) : BaseTextFieldEditor<FileItemEditor.FileChooserTextField>(project) {

    /**
     * Each call makes a new field with its own Browse action.
     */
    override fun createEditorComponent(): FileChooserTextField {
        return FileChooserTextField()
    }

    inner class FileChooserTextField : SFieldWithActionsTextAccessor<JBTextField>(
            borderlessTextField()
    ) {
        init {
            addAction(ChooseFileAction())
            background = field.background
        }

        inner class ChooseFileAction : SFieldWithActions.FieldAction(
                "ChooseFileActionListener",
                "Browse",
                AllIcons.General.OpenDiskHover
        ) {
            override fun actionPerformed(e: AnActionEvent) {
                val project = e.project ?: return
                val projectFileIndex = ProjectRootManager.getInstance(project).fileIndex

                // Roots come from the module of the file shown in the selected text editor. With
                // no project, no text editor, no file or no module, the action does nothing.
                val editor = (FileEditorManager.getInstance(project).selectedEditor as? TextEditor)
                        ?: return
                val file = editor.file ?: return
                val fileModule = projectFileIndex.getModuleForFile(file) ?: return

                val moduleRootManager = ModuleRootManager.getInstance(fileModule)

                val resources = moduleRootManager.getSourceRoots(JavaResourceRootType.RESOURCE)
                val sources = moduleRootManager.getSourceRoots(JavaModuleSourceRootTypes.SOURCES)
                // Resource roots come first, so when the same relative path exists under both
                // kinds of root, findSelectedVFile picks the resource root.
                val allRoots = resources + sources

                val baseDir = ProjectUtil.guessProjectDir(project)
                // This changes the shared descriptor in place, so its roots are those of the last
                // module browsed.
                fileChooserDescriptor.apply {
                    withRoots(allRoots)
                    withTreeRootVisible(true)
                }

                val currentSelectedFile = findSelectedVFile(allRoots)
                var selectedFile: VirtualFile? = FileChooser.chooseFile(
                        fileChooserDescriptor,
                        project,
                        currentSelectedFile)

                if (selectedFile == null) return

                // Example: picking src/main/resources/config/app.yml under root src/main/resources
                // gives "classpath:config/app.yml". A file outside any source root leaves the
                // field unchanged, and a null relative path writes an empty string.
                val rootFile = projectFileIndex.getSourceRootForFile(selectedFile) ?: return
                val path = VfsUtilCore.getRelativePath(selectedFile, rootFile)
                val chosenFileResource = path?.let { "classpath:$path" } ?: ""
                field.text = chosenFileResource
            }

            /**
             * Resolves the trimmed field text as a path relative to each root in order and returns
             * the first file found. Returns null for blank text or no match, and the chooser then
             * opens with no preselection.
             */
            private fun findSelectedVFile(allRoots: List<VirtualFile>): VirtualFile? {
                val pathValue = field.text.trim()
                if (pathValue.isEmpty()) {
                    return null
                }
                return allRoots.firstNotNullOfOrNull {
                    root -> root.findFileByRelativePath(pathValue)
                }
            }
        }
    }

    companion object {
        // Text field that keeps an empty border whatever border is set on it
        private fun borderlessTextField() = object : JBTextField() {
            override fun setBorder(border: Border?) {
                super.setBorder(JBUI.Borders.empty())
            }
        }
    }
}
