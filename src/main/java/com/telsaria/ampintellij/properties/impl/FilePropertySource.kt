/*
 * Gives each property source built on a PSI file its project, its file while the file is still
 * valid, and value equality by file and concrete class.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * A property source backed by one file; sources of the same class over the same file are equal.
 */
abstract class FilePropertySource(private val psiFile: PsiFile) : PropertySource {

    /**
     * Read once at construction, so the value stays stored after the file becomes invalid.
     */
    override val project: Project = psiFile.project

    /**
     * Null once the file is no longer valid.
     */
    override val file: PsiFile?
        get() = psiFile.takeIf { it.isValid }

    override val isValid: Boolean
        get() = psiFile.isValid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime class must match exactly, so two different subclasses over the same file are
        // never equal.
        return other != null && other.javaClass == javaClass && (other as FilePropertySource).psiFile == psiFile
    }

    /**
     * Hashing only the file is consistent with equals, because equal sources always share the same
     * file.
     */
    override fun hashCode(): Int = psiFile.hashCode()
}
