/*
 * Finds per-language service implementations through LanguageServiceManager, keyed by a Language
 * and the requested service class. Provider fixes one service class for repeated lookups, while
 * the reified extension functions take the class from their type argument. Lookups either return
 * null or throw with a message naming the language's display name.
 */
package com.telsaria.ampintellij.multilanguage

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

interface HLanguageService {

    open class Provider<T : HLanguageService>(val clazz: Class<T>) {
        fun getInstance(project: Project, language: Language): T? {
            return LanguageServiceManager.getInstance(project)
                    .getService(language, clazz)
        }

        /**
         * Throws IllegalArgumentException, whereas getInstanceForElement throws
         * UnsupportedOperationException.
         */
        fun getInstanceOrThrow(project: Project, language: Language): T {
            return getInstance(project, language)
                    ?: throw IllegalArgumentException(language.createUnsupportedLanguageMessage())
        }

        fun getInstance(psiElement: PsiElement) =
                LanguageServiceManager.getService(psiElement, clazz)

        fun isSupported(psiElement: PsiElement) =
                getInstance(psiElement) != null

        /**
         * The message lambda runs only when the lookup fails.
         */
        fun getInstanceForElement(
                context: PsiElement,
                failMessage: () -> String = { "Unsupported language '${context.language.displayName}'" }): T =
                getInstance(context) ?: throw UnsupportedOperationException(failMessage())
    }
}

/**
 * The class of T serves as the lookup key, using the element's own project and language.
 */
inline fun <reified T : HLanguageService>
        PsiElement.languageService(
        failMessage: () -> String = { "Unsupported language '${this.language.displayName}'" }
): T =
        LanguageServiceManager.getInstance(this.project)
                .getService(language, T::class.java) ?: throw IllegalArgumentException(failMessage())


inline fun <reified T : HLanguageService>
        Project.languageService(
        language: Language,
        failMessage: () -> String = language::createUnsupportedLanguageMessage
): T = LanguageServiceManager.getInstance(this)
        .getService(language, T::class.java) ?: throw IllegalArgumentException(failMessage())


/**
 * A language displayed as Kotlin yields "Unsupported language 'Kotlin'".
 */
fun Language.createUnsupportedLanguageMessage() = "Unsupported language '${displayName}'"
