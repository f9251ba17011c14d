/*
 * Gives the welcome file its own fake file type, so code can tell the welcome file and its editors
 * apart from ordinary files by type alone.
 */
package com.telsaria.mcp.server.toolkitWelcome.editor

import com.telsaria.ampintellij.CommonIcons
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

class ToolkitWelcomeFileType : FakeFileType() {
    override fun getName() = "ToolkitWelcome"
    override fun getDescription() = "".trimIndent()
    // Asking the file's type here would re-enter this check.
    override fun isMyFileType(file: VirtualFile): Boolean = file is ToolkitWelcomeFile
    override fun getIcon(): Icon = CommonIcons.PluginIcon

    companion object {
        /**
         * Shared instance that each ToolkitWelcomeFile receives as its type.
         */
        val INSTANCE = ToolkitWelcomeFileType()

        fun isMyFile(file: VirtualFile): Boolean {
            return file.fileType is ToolkitWelcomeFileType
        }

        fun isMyEditor(editor: FileEditor): Boolean {
            // An editor without a file yields false.
            val file = editor.file ?: return false
            return isMyFile(file)
        }
    }
}
