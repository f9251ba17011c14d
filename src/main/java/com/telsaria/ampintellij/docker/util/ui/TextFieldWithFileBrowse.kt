/*
 * A text field with a browse icon that opens the IDE file chooser and shows the picked file as
 * text made by the caller's pathRenderer. Each pick stores the file, which becomes the chooser's
 * starting point next time, and rewrites the text. The optional afterFileChosen callback then
 * receives the field's current text.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.fields.ExtendableTextField

class TextFieldWithFileBrowse(
    val project: Project,
    private val descriptor: FileChooserDescriptor,
    emptyText: String? = null,
    private val afterFileChosen: ((filterValue: String) -> Unit)? = null,
    private val pathRenderer: (VirtualFile) -> String
) : ExtendableTextField() {
    /**
     * The last picked file; null until the first pick, and passed to the chooser as its initial
     * selection.
     */
    private var selected: VirtualFile? = null

    init {
        if (emptyText != null) {
            UiUtils.setEmptyState(this, emptyText)
        }

        UiUtils.addExtension(
            this,
            AllIcons.General.OpenDisk,
            AllIcons.General.OpenDiskHover,
            DockerBundle.message("dockerfile.combobox.browse.tooltip")
        ) {
            // Set on the given descriptor before every open, so the IDE's own chooser is used
            // rather than a native dialog.
            descriptor.isForcedToUseIdeaFileChooser = true
            FileChooser.chooseFile(
                descriptor,
                project,
                selected,
                { file -> setFile(file) }
            )
            // Runs once chooseFile returns, whether or not a file was picked, so it may receive
            // the unchanged text.
            afterFileChosen?.invoke(text)
        }

        border = null
    }

    private fun getFilePath(file: VirtualFile): String = pathRenderer.invoke(file)

    private fun setFile(file: VirtualFile) {
        selected = file
        text = getFilePath(file)
    }

}
