/*
 * Declares an extension point for deciding whether a file is a dot-env file and for reading its
 * properties as a string map. The companion queries all registered resolvers.
 */
package com.telsaria.ampdepl

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface DotEnvFileResolver {

    fun isDotEnvFile(virtualFile: VirtualFile): Boolean

    fun getPropertiesFromFile(project: Project, virtualFile: VirtualFile): Map<String, String>?

    companion object {
        private val EP_NAME = ExtensionPointName<DotEnvFileResolver>("com.telsaria.ampdepl.dotEnvFileResolver")

        // Returns true as soon as any resolver accepts the file; with no resolvers registered it
        // returns false.
        fun isDotEnvFile(virtualFile: VirtualFile): Boolean =
            EP_NAME.extensionList.any { it.isDotEnvFile(virtualFile) }

        fun getPropertiesFromFile(project: Project, virtualFile: VirtualFile): Map<String, String> {
            // The first resolver that returns non-null wins; if none does, callers get an empty
            // map instead of null.
            return EP_NAME.extensionList.firstNotNullOfOrNull {
                it.getPropertiesFromFile(project, virtualFile)
            } ?: emptyMap()
        }
    }
}
