/*
 * Per-project registry that hands out language-specific service objects declared through an
 * extension point, matched by language id and service interface class. The companion's getService
 * runs in a read action, fetches this project service and looks up by the element's language.
 * getActions builds the (interface class, instance) list for a language id on first request and
 * caches it, so each registered service is created once per project and language.
 */
package com.telsaria.ampintellij.multilanguage

import com.intellij.lang.Language
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class LanguageServiceManager(private val project: Project) {

    companion object {
        protected val EP_NAME = ExtensionPointName<HLanguageServiceEP>("com.telsaria.ampintellij.languageService")

        @JvmStatic
        fun getInstance(project: Project): LanguageServiceManager {
            return project.getService(LanguageServiceManager::class.java)
        }

        @JvmStatic
        fun <T : HLanguageService> getService(psiElement: PsiElement, serviceClass: Class<T>): T? {
            return runReadAction {
                val instance = getInstance(psiElement.project)
                instance.getService(psiElement.language, serviceClass)
            }
        }

        inline fun <reified T : HLanguageService> getService(psiElement: PsiElement): T? {
            return getService(psiElement, T::class.java)
        }

        inline fun <reified T : HLanguageService> isSupported(psiElement: PsiElement): Boolean {
            return getService<T>(psiElement) != null
        }
    }

    /**
     * Keyed by Language.id. Each value is built at most once per key; a language with no
     * registrations caches an empty list, so later lookups return null without rescanning.
     */
    private val actionHandlers = LinkedHashMap<String, List<Pair<Class<HLanguageService>, HLanguageService>>>()

    fun <T : HLanguageService> getService(psiFile: PsiFile, actionClass: Class<T>): T? {
        return getService(psiFile.language, actionClass)
    }

    /**
     * Uses exact class equality, so asking for a subtype or supertype of the registered interface
     * returns null. If two entries share an interface, the first registered wins.
     */
    fun <T : HLanguageService> getService(language: Language, actionClass: Class<T>): T? {
        return getActions(language)
                .find { it.first == actionClass }
                ?.second as T?
    }

    private fun getActions(language: Language): List<Pair<Class<HLanguageService>, HLanguageService>> =
            actionHandlers.getOrElse(language.id) {
                synchronized(this) {
                    // Checked again under the lock so a thread that waited does not rebuild and
                    // overwrite a list another thread just stored.
                    return actionHandlers.getOrElse(language.id) {
                        EP_NAME.extensions
                                .filter { it.language == language.id }
                                .map {
                                    // Loads the interface by its configured name; a name that
                                    // cannot be loaded throws ClassNotFoundException here.
                                    Pair(Class.forName(it.serviceInterface) as Key,
                                            createService(it))
                                }
                                .toList()
                                .also { actionHandlers[language.id] = it }
                    }
                }
            }


    private fun createService(serviceEp: HLanguageServiceEP): HLanguageService
            = serviceEp.createInstance(project, serviceEp.pluginDescriptor) as HLanguageService
}

typealias Key = Class<HLanguageService>
