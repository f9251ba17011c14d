/*
 * Converts a type into the form a given language uses, with the implementation taken from the
 * project's services. Callers that hold an element let the companion take the language from that
 * element.
 */
package com.telsaria.ampintellij.util

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType

/**
 * Maps a type to its form in a language (a Java type to its Kotlin counterpart and back). The project's service
 * names the implementation.
 */
interface PlatformSpecificTypeProvider {

    fun getPlatformSpecificType(language: Language, psiType: PsiType, nullable: Boolean = false): PsiType

    companion object {
        /**
         * Each call looks the service up again in the project.
         */
        @JvmStatic
        fun getInstance(project: Project): PlatformSpecificTypeProvider =
            project.getService(PlatformSpecificTypeProvider::class.java)

        /** The type in the form of the language the context is written in. */
        @JvmStatic
        @JvmOverloads
        fun getPlatformSpecificType(context: PsiElement, psiType: PsiType, nullable: Boolean = false): PsiType =
            getInstance(context.project).getPlatformSpecificType(context.language, psiType, nullable)
    }
}
