/*
 * Helpers that fetch a per-language HLanguageService from LanguageServiceManager and raise
 * UnsupportedLanguageException.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.multilanguage.LanguageServiceNotFoundException
import com.telsaria.ampintellij.multilanguage.UnsupportedLanguageException
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Throws LanguageServiceNotFoundException when no service of type T is registered for this
 * language.
 */
inline fun <reified T : HLanguageService> SourceLanguage.getService(project: Project) =
        LanguageServiceManager.getInstance(project)
            .getService(language, T::class.java)
                ?: throw LanguageServiceNotFoundException()


/**
 * Passes the element's language to the exception, while the SourceLanguage variant below passes
 * its name.
 */
fun PsiElement.throwUnsupportedLanguage(): Nothing = throw UnsupportedLanguageException(language)

fun SourceLanguage.throwUnsupportedLanguage(): Nothing = throw UnsupportedLanguageException(name)

/**
 * Same lookup as SourceLanguage.getService, with the project as the receiver and the language as
 * the argument.
 */
inline fun <reified T : HLanguageService> Project.languageService(sourceLanguage: SourceLanguage) =
        LanguageServiceManager.getInstance(this)
            .getService(
                sourceLanguage.language,
                T::class.java
            )
                ?: throw LanguageServiceNotFoundException()
