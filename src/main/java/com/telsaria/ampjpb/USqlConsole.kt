/*
 * Gives the plug-in a way into a database SQL console without depending on the database support
 * directly. The implementation is found through an extension point, and callers get null when none
 * is registered.
 */
package com.telsaria.ampjpb

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

/**
 * The SQL console of the IDE's database support: runs a file's statement in a console of a data
 * source. Implemented where that support is present; absent otherwise.
 */
interface USqlConsole {

    fun changeDataSource(project: Project, virtualFile: VirtualFile)

    /**
     * Runs the statement of the file shown in the editor in a console of the data source with that
     * id.
     */
    fun executeQuery(project: Project, dataSourceId: String, psiFile: PsiFile, editor: Editor)

    companion object {
        // Implementations registered under this name; supportedConfigurer takes the first, so any
        // further ones are ignored.
        private val EP_NAME: ExtensionPointName<USqlConsole> = ExtensionPointName.create("com.telsaria.ampjpb.sqlConsole")

        /** The registered console, or null without the IDE's database support. */
        val supportedConfigurer: USqlConsole?
            get() = EP_NAME.extensionList.firstOrNull()
    }
}
