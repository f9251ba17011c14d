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
     * Recognizes only files already typed as WelcomeScreenFileType, never by name or content.
     */
    override fun isMyFileType(file: VirtualFile): Boolean {
        return isMyFile(file)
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
