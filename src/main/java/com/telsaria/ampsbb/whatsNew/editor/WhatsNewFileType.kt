/*
 * A placeholder file type with the plugin icon that marks WhatsNewFile instances, so that code can
 * recognise the What's New file or its editor.
 */
package com.telsaria.ampsbb.whatsNew.editor

import com.telsaria.ampintellij.CommonIcons
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

class WhatsNewFileType : FakeFileType() {
    override fun getName(): String = "WhatsNew"

    override fun getDescription(): String = ""

    // Asking the file's type here would re-enter this check.
    override fun isMyFileType(file: VirtualFile): Boolean = file is WhatsNewFile

    override fun getIcon(): Icon = CommonIcons.PluginIcon

    companion object {
        val INSTANCE = WhatsNewFileType()

        /**
         * Unlike isMyFileType, this goes through the file's resolved type, so it matches any file
         * the platform has given this type.
         */
        fun isMyFile(file: VirtualFile): Boolean = file.fileType is WhatsNewFileType

        fun isMyEditor(editor: FileEditor): Boolean = isMyFile(editor.file)
    }
}
