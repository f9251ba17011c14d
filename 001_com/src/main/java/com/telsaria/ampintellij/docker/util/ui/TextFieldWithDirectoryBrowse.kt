package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.setEmptyState
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.awt.event.ActionEvent

class TextFieldWithDirectoryBrowse(
    private val project: Project,
    val rootDirectory: VirtualFile,
    emptyText: String? = null,
    private val afterDirectoryChosen: ((String) -> Unit)? = null,
    private val pathRenderer: ((VirtualFile) -> String)? = null
) : TextFieldWithBrowseButton(null, ParentDisposable.getInstance(project)) {

    private var selectedDirectory: VirtualFile? = null

    val directory: VirtualFile?
        get() = selectedDirectory

    init {
        if (emptyText != null)
            setEmptyState(emptyText)
        addActionListener(this::showChooser)
    }

    fun showChooser(e: ActionEvent) {
        val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
            .withRoots(rootDirectory)
            .withTreeRootVisible(true)
        // Forces the IDE's own chooser so the roots and visible tree root are honored.
        descriptor.isForcedToUseIdeaFileChooser = true
        val preselectedFile = selectedDirectory ?: rootDirectory
        FileChooser.chooseFile(descriptor, project, preselectedFile) {
            setDirectory(it)
        }
        // Runs even if the chooser was cancelled, passing whatever text the field holds.
        afterDirectoryChosen?.invoke(text)
    }


    fun setDirectory(file: VirtualFile) {
        selectedDirectory = file
        if (pathRenderer != null) {
            text = pathRenderer(file)
        } else {
            // Text shows the path relative to rootDirectory; a file outside it or the root itself
            // yields an empty field, though selectedDirectory still holds the file.
            val relativePath = VfsUtilCore.getRelativePath(file, rootDirectory)
            // Keeps the relative path only if it resolves back under rootDirectory.
            text = if (!relativePath.isNullOrEmpty() && rootDirectory.findFileByRelativePath(relativePath) != null)
                relativePath
            else ""
        }
    }
}
