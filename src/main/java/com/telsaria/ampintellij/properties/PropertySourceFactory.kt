/*
 * Lets project-level extensions turn a PsiFile into property sources; callers go through
 * getInstance, which picks a factory by its supports check before asking it for sources.
 */
package com.telsaria.ampintellij.properties

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface PropertySourceFactory {

    fun getPropertySources(psiFile: PsiFile): List<PropertySource>

    /**
     * Used only in legacy code. Should be replaced if possible.
     */
    @Deprecated("Used only in legacy code. Should be replaced if possible.", ReplaceWith("getPropertySources(psiFile)"))
    fun getPropertySource(psiFile: PsiFile): PropertySource

    fun supports(psiFile: PsiFile): Boolean

    companion object {
        val EP_NAME: ProjectExtensionPointName<PropertySourceFactory> =
            ProjectExtensionPointName<PropertySourceFactory>("com.telsaria.ampintellij.properties.propertySourceFactory")

        fun getInstance(project: Project, psiFile: PsiFile): PropertySourceFactory? {
            // Extensions are tried in registration order and the first match wins, so a later
            // factory that also supports the file is never used; null means none supports it.
            return EP_NAME.getExtensions(project).firstOrNull { it.supports(psiFile) }
        }
    }
}
