package com.telsaria.ampsbb.welcome.editor

import com.telsaria.ampintellij.CommonIcons
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

class WelcomeScreenFileType : FakeFileType() {
    override fun getName() = "WelcomeScreen"
    override fun getDescription() = ""
    /**
     * Recognizes only the welcome screen file itself, never by name or content. Its type is not
     * asked here, as asking it re-enters this check.
     */
    override fun isMyFileType(file: VirtualFile): Boolean {
        return file is WelcomeScreenFile
    }

    override fun getIcon(): Icon = CommonIcons.PluginIcon

    companion object {
        /**
         * Shared instance passed to every WelcomeScreenFile; isMyFile checks by type, so a
         * separate instance also matches.
         */
        val INSTANCE = WelcomeScreenFileType()

        fun isMyFile(file: VirtualFile) = file.fileType is WelcomeScreenFileType
        fun isMyEditor(editor: FileEditor) = isMyFile(editor.file)
    }

}
