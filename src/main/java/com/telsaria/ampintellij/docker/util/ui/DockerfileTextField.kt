/*
 * Text field holding a Dockerfile path relative to rootDirectory, with a browse button that opens
 * a file chooser. The chooser is limited to rootDirectory and to files that DockerfileIndexUtil
 * accepts as Dockerfiles. The chosen file is written back as relative text. DockerfileComboBox
 * uses this field as its editor.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.index.DockerfileIndexUtil
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.addExtension
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.fields.ExtendableTextField

class DockerfileTextField(val project: Project, private val rootDirectory: VirtualFile) : ExtendableTextField() {
    init {
        addExtension(
            AllIcons.General.OpenDisk,
            AllIcons.General.OpenDiskHover,
            DockerBundle.message("dockerfile.combobox.browse.tooltip"),
        ) {
            FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
                .withFileFilter { DockerfileIndexUtil.isDockerfile(it, project) }
                .withRoots(rootDirectory)
                .withTreeRootVisible(true)
                .apply { isForcedToUseIdeaFileChooser = true }
                .let { descriptor ->
                    // preselect the current file only when something was entered
                    val currentSelection = if (text.isNotBlank()) getFile() else null
                    // Blank text means no preselection; text that does not resolve gives null, so
                    // the chooser opens without one.
                    FileChooser.chooseFile(descriptor, project, currentSelection) { chosen -> setFile(chosen) }
                }
        }
        border = null
    }

    private fun getFilePath(file: VirtualFile): String {
        val relativePath = VfsUtilCore.getRelativePath(file, rootDirectory)
        return when {
            // Files outside rootDirectory, and rootDirectory itself, map to an empty string.
            relativePath.isNullOrEmpty() -> ""
            rootDirectory.findFileByRelativePath(relativePath) == null -> ""
            else -> relativePath
        }
    }

    /**
     * Resolves the typed text against rootDirectory, giving null when no file exists there.
     */
    private fun getFile() = text?.let { rootDirectory.findFileByRelativePath(it) }
    private fun setFile(file: VirtualFile) {
        text = getFilePath(file)
    }
}
