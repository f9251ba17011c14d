/*
 * Supplies property sources for .properties PSI files: supports accepts only a PropertiesFile, and
 * getPropertySources then wraps that file in a single PropertiesFileSource.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.PropertySourceFactory
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

internal class PropertiesPropertySourceFactory(val project: Project) : PropertySourceFactory {

    override fun supports(psiFile: PsiFile): Boolean = psiFile is PropertiesFile

    override fun getPropertySources(psiFile: PsiFile): List<PropertySource> {
        // Passing any other file type fails here with IllegalArgumentException, so callers should
        // check supports first.
        require(psiFile is PropertiesFile)
        return arrayListOf(PropertiesFileSource(psiFile))
    }

    @Suppress("DEPRECATION")
    @Deprecated(
        message = "Used only in legacy code. Should be replaced if possible.",
        replaceWith = ReplaceWith("getPropertySources(psiFile)")
    )
    override fun getPropertySource(psiFile: PsiFile): PropertySource {
        // Returns the only element of that one-item list.
        return getPropertySources(psiFile).first()
    }



}
