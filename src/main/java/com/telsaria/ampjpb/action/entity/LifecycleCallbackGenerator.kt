/*
 * Declares a service, chosen per language, that inserts a JPA lifecycle callback method into an
 * entity class, plus shared helpers that build the annotation's package and the callback method's
 * name. Implementations get a nullable editor, the entity class and the annotation's simple name.
 */
package com.telsaria.ampjpb.action.entity

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.backend.ed.annotation.getJpaPrefix
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import kotlin.jvm.JvmStatic
import org.apache.commons.lang3.StringUtils

interface LifecycleCallbackGenerator : HLanguageService {
    fun generate(editor: Editor?, entityClass: PsiClass, callbackName: String)
    
    companion object : HLanguageService.Provider<LifecycleCallbackGenerator>(LifecycleCallbackGenerator::class.java) {
        private const val POST_CONSTRUCT = "PostConstruct"
        private const val PERSISTENCE_PACKAGE = "persistence"
        private const val ANNOTATION_PACKAGE = "annotation"
    
        @JvmStatic
        fun getAnnPackage(project: Project, module: Module?, annName: String): String {
            // Every "persistence" in the module's JPA prefix is replaced: by "annotation" for
            // PostConstruct, and by itself otherwise, so other callbacks keep the prefix
            // unchanged; a prefix "javax.persistence" would give "javax.annotation" for
            // PostConstruct.
            return project.getJpaPrefix(module).replace(PERSISTENCE_PACKAGE,
                    if (POST_CONSTRUCT == annName) ANNOTATION_PACKAGE else PERSISTENCE_PACKAGE)
        }
    
        @JvmStatic
        fun generateMethodNameByAnnotation(annotationName: String): String {
            // Blank names map to "unknown" because indexing the first character would fail on an
            // empty string.
            return if (StringUtils.isBlank(annotationName)) {
                "unknown"
            } else {
                // Only the first character changes case, so "PostConstruct" gives "postConstruct".
                annotationName[0].lowercaseChar() + annotationName.substring(1)
            }
        }
    }
}
