/*
 * Shorter lookup helpers over LanguageServiceManager: languageService passes on the nullable
 * result of getService, while the other three throw LanguageServiceNotFoundException on null.
 */
package com.telsaria.ampintellij.multilanguage

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

inline fun <reified T : HLanguageService> Project.languageService(language: Language) =
        LanguageServiceManager.getInstance(this).getService(language, T::class.java)

inline fun <reified T : HLanguageService> Project.languageServiceNN(language: Language) =
        LanguageServiceManager.getInstance(this).getService(language, T::class.java)
                ?: throw LanguageServiceNotFoundException()

/**
 * Called on the language itself, with the project passed explicitly.
 */
inline fun <reified T : HLanguageService> Language.getService(project: Project) =
        LanguageServiceManager.getInstance(project).getService(this, T::class.java)
                ?: throw LanguageServiceNotFoundException()

/**
 * Uses the element's language with the passed project rather than the element's own project.
 */
inline fun <reified T : HLanguageService> PsiElement.getLanguageService(project: Project) =
        language.getService<T>(project)
