/*
 * Provides a text field with a browse button that stores a path relative to the project source
 * root containing the chosen file. Clicking the button runs showFileDialog, which opens a save
 * dialog or a chooser depending on the descriptor type. It then turns the result into a
 * source-root-relative path and writes that back into the field. The current text goes through
 * findSelectedVFile to preselect a file in the chooser, and the tooltip is mirrored onto the inner
 * text field.
 */
package com.telsaria.ampjpb.util.swing

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.fileChooser.ex.FileSaverDialogImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.fields.ExtendableTextField

import java.io.File

import javax.swing.Icon

class FileField(
    val project: Project,
    val fileChooserDescriptor: FileChooserDescriptor
) : TextFieldWithBrowseButton(ExtendableTextField()) {
    /**
     * The cast holds because the constructor always passes an ExtendableTextField as the child
     * component.
     */
    val textField: ExtendableTextField get() = childComponent as ExtendableTextField
    override fun getHoveredIcon(): Icon = AllIcons.General.OpenDiskHover
    override fun getDefaultIcon(): Icon = AllIcons.General.OpenDisk

    init {
        textField.toolTipText = toolTipText
        addActionListener { showFileDialog() }
    }

    /**
     * Keeps the inner field's tooltip in step with the wrapper's after construction, since init
     * only copied it once.
     */
    override fun setToolTipText(text: String?) {
        super.setToolTipText(text)
        textField.toolTipText = text
    }

    private fun showFileDialog() {
        val fileIndex: ProjectFileIndex = ProjectRootManager.getInstance(project).fileIndex
        val currentSelectedFile = findSelectedVFile(fileChooserDescriptor.roots)
        val text = if (fileChooserDescriptor is FileSaverDescriptor) {
            val fileWrapper = object : FileSaverDialogImpl(fileChooserDescriptor, project) {
                // Hides the selected file from the base class while the OK action is running
                private var muteGetFile = false
                override fun getFile(): File? {
                    return if (!muteGetFile) super.getFile() else null
                }

                override fun doOKAction() {
                    muteGetFile = true
                    super.doOKAction()
                    muteGetFile = false
                }
            }.save(File(text).name)
            fileWrapper?.let {
                // A file being saved may not exist yet, so the walk climbs to its nearest existing
                // ancestor to find the source root; for a chosen /p/src/a/New.kt where only /p/src
                // exists and is a source root, the result is a/New.kt.
                generateSequence(it.file) { it.parentFile }
                    .firstOrNull { it.exists() }
                    ?.let { file -> VfsUtil.findFile(file.toPath(), true) }
                    ?.let { fileIndex.getSourceRootForFile(it) }
                    ?.let { File(it.path) }
                    ?.let { sourceRoot -> it.file.relativeToOrNull(sourceRoot) }
                    ?.path
            }
        } else {
            // A file outside every source root yields null, and the elvis return then leaves the
            // field text unchanged.
            FileChooser.chooseFile(fileChooserDescriptor, project, currentSelectedFile)
                ?.let { chosenDirectory ->
                    fileIndex.getSourceRootForFile(chosenDirectory)
                        ?.let { rootFile -> VfsUtilCore.getRelativePath(chosenDirectory, rootFile) }
                }
        } ?: return

        setText(text)
    }

    private fun findSelectedVFile(roots: List<VirtualFile>): VirtualFile? {
        // Blank text means no preselection; otherwise the first root that resolves the text as a
        // relative path wins.
        val pathValue = text.trim().ifEmpty { return null }
        return roots.firstNotNullOfOrNull { it.findFileByRelativePath(pathValue) }
    }

    fun withEmptyText(text: String): FileField {
        textField.apply { emptyText.text = text }
        return this
    }
}
