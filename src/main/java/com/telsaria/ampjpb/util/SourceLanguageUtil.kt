/*
 * Works out whether the plugin uses Java or Kotlin for a project, from settings stored in the
 * project's config. Kotlin is only an option when the project has Kotlin support; otherwise every
 * lookup gives JAVA. With Kotlin support, getLanguage tries the stored scaffolding language first
 * and then the last selected one, and memorizeLastSelectedLanguage writes that second value.
 * getLanguageNN adds a final default on top of getLanguage.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

object SourceLanguageUtil {

    /**
     * True whenever SourceLanguage.from yields a language for the element.
     */
    fun isJvm(psiElement: PsiElement) = SourceLanguage.from(psiElement) != null

    fun getLanguage(project: Project): SourceLanguage? {
        return if (HProjectUtils.isKotlinSupport(project)) {
            val config = JpaPluginProjectConfig.getInstance(project)
            val selected = config.state.getScaffoldingLanguage()

            // An explicit scaffolding setting wins. The last selected language is read only when
            // that setting is null, and both may be null.
            selected ?: getLastSelectedLanguage(project)
        } else {
            SourceLanguage.JAVA
        }
    }

    fun getLanguageNN(project: Project): SourceLanguage {
        // getLanguage is null only on the Kotlin-support path, so this normally resolves to KOTLIN
        // when nothing has been stored.
        return getLanguage(project) ?: getDefaultLanguage(project)
    }

    private fun getDefaultLanguage(project: Project): SourceLanguage {
        return if (HProjectUtils.isKotlinSupport(project)) {
            SourceLanguage.KOTLIN
        } else {
            SourceLanguage.JAVA
        }
    }

    private fun getLastSelectedLanguage(project: Project): SourceLanguage? {
        val config = JpaPluginProjectConfig.getInstance(project)
        return config.state.getLastSelectedLanguage()
    }

    fun getSupportedLanguages(project: Project): List<SourceLanguage> {
        return buildList {
            // JAVA always comes first, and KOTLIN is appended only with Kotlin support, so the
            // list holds one or two entries.
            add(SourceLanguage.JAVA)
            if (HProjectUtils.isKotlinSupport(project)) {
                add(SourceLanguage.KOTLIN)
            }
        }
    }

    fun memorizeLastSelectedLanguage(project: Project, sourceLanguage: SourceLanguage) {
        val state = ProjectState.ScaffoldingLanguage.fromSourceLanguage(sourceLanguage)
        // getLanguage reads this only while no scaffolding language is set, so it does not
        // override an explicit choice.
        JpaPluginProjectConfig.getInstance(project).state.lastSelectedLanguage = state
    }
}
