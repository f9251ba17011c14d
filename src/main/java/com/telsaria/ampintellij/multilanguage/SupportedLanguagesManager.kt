/*
 * Project-level service that decides whether a PSI language is enabled, based on Language class
 * names from extension registrations. The class list loads lazily, once per project. The
 * modification tracker counts only PSI changes in those same classes, so anything keyed on it is
 * invalidated only by edits in supported languages.
 */
package com.telsaria.ampintellij.multilanguage

import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiModificationTracker

@Service(Service.Level.PROJECT)
class SupportedLanguagesManager(val project: Project) {
    companion object {
        private val EP_NAME =
                ExtensionPointName.create<SupportedLanguageEP>("com.telsaria.ampintellij.supportedLanguage")

        @JvmStatic
        fun getInstance(project: Project): SupportedLanguagesManager =
                project.getService(SupportedLanguagesManager::class.java)

        @JvmStatic
        fun isElementSupported(element: PsiElement): Boolean =
                getInstance(element.project)
                        .isLanguageSupported(element.language)
    }

    /**
     * The predicate reads supportedLanguages, so first use of the tracker also triggers loading of
     * the extension classes.
     */
    val modificationTracker: ModificationTracker by lazy {
        PsiModificationTracker.getInstance(project)
                .forLanguages { supportedLanguages.contains(it.javaClass) }
    }

    @Suppress("UNCHECKED_CAST")
    val supportedLanguages: List<Class<Language>> by lazy {
        // Class.forName throws if a configured fqn cannot be loaded, which fails the whole lazy
        // initialisation.
        EP_NAME.extensions.mapNotNull { ext ->
            val clazz = Class.forName(ext.languageFqn)
            clazz as? Class<Language>
        }
    }

    fun isLanguageSupported(language: Language): Boolean {
        // Matches the exact runtime class, so a subclass of a listed language is not treated as
        // supported.
        return supportedLanguages.contains(language.javaClass)
    }
}
