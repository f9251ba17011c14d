/*
 * Hands out a new FileItemEditor on each call, all sharing the one chooser descriptor this owner
 * was built with.
 */
package com.telsaria.ampsbb.inspector.editor

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project

class FileItemEditorOwner(
        private val fileChooserDescriptor: FileChooserDescriptor
) : EditorOwner {
    override fun getEditor(project: Project): FileItemEditor {
        return FileItemEditor(project, fileChooserDescriptor)
    }
}
