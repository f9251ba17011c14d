package com.telsaria.mcp.server.toolkitWelcome.editor

import com.telsaria.ampintellij.ui.editor.html.HtmlFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.testFramework.LightVirtualFile

/**
 * Read-only in-memory HTML document with empty content. Its parent is the directory resolved by
 * ToolkitWelcomeFileSystem, or null.
 */
class ToolkitWelcomeFile(private val parent: VirtualFile? = null) :
    LightVirtualFile(NAME, ToolkitWelcomeFileType.INSTANCE, ""), HtmlFileType {

    override fun getParent(): VirtualFile? = parent

    override fun isWritable() = false // To work with IDE as with read-only
    /**
     * Returning this file system sends path lookups back to ToolkitWelcomeFileSystem, which keeps
     * one instance per parent path.
     */
    override fun getFileSystem(): VirtualFileSystem {
        return ToolkitWelcomeFileSystem.instance
    }

    companion object {
        const val NAME = "Spring Agent"

        /**
         * Generates the absolute path to the ToolkitWelcomeFile file for the given project.
         *
         * The path is built by plain string concatenation with '/' so that its parent part
         * matches the keys of the `files` map in ToolkitWelcomeFileSystem, which computes
         * the parent path via `path.substringBeforeLast('/')` and compares keys as strings.
         */
        fun getPath(project: Project): String {
            // Without a guessed project directory the path becomes "./Spring Agent".
            val projectPath = ProjectUtil.guessProjectDir(project)?.path ?: "."
            return "$projectPath/$NAME"
        }
    }
}
