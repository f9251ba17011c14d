/*
 * Decides whether an editor notification should suggest installing the JSONPath plugin.
 * getSuggestion returns null for the IDE editions that HProjectUtils detects and during indexing.
 * Otherwise it builds a PluginSuggestionModel from the plugin name, plugin ID and dismiss key.
 * That model goes to buildSuggestionIfNeeded together with a lambda. The lambda reports whether
 * the file imports MockMvc result matchers or RestAssured.
 */
package com.telsaria.ampsbb.injection.jsonpath

import com.telsaria.ampintellij.suggestion.AmplicodePluginSuggestionProvider
import com.telsaria.ampintellij.util.PluginSuggestionModel
import com.telsaria.ampintellij.util.buildSuggestionIfNeeded
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toPsiFile
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import org.jetbrains.uast.UFile
import org.jetbrains.uast.toUElement
import java.util.function.Function

/**
 * Suggests the JSONPath plugin for files that import MockMvc result matchers or RestAssured.
 */
class JsonPathSuggestionProvider : AmplicodePluginSuggestionProvider {

    companion object {

        private const val JSON_PATH_SUGGESTION_DISMISS_KEY = "AMPLICODE_JSON_PATH_SUGGESTION_DISMISS"

        /**
         * JSONPath plugin name
         */
        private const val PLUGIN_NAME = "JSONPath"

        /**
         * JSONPath plugin ID
         */
        private const val PLUGIN_ID = "com.intellij.jsonpath"
    }

    override fun getSuggestion(project: Project, file: VirtualFile): Function<FileEditor, EditorNotificationPanel>? {
        if (HProjectUtils.isUltimate() || HProjectUtils.isGigaIde() || HProjectUtils.isOpenIde() || DumbService.isDumb(project)) {
            return null
        }
        val suggestionModel = PluginSuggestionModel(
                pluginName = PLUGIN_NAME,
                pluginId = PLUGIN_ID,
                suggestionDismissKey = JSON_PATH_SUGGESTION_DISMISS_KEY
        )
        // The import check is passed as a lambda, so buildSuggestionIfNeeded decides whether and
        // when it runs.
        return buildSuggestionIfNeeded(project, suggestionModel) {
            suitableImportExists(project, file)
        }
    }

    private fun suitableImportExists(project: Project, file: VirtualFile): Boolean {
        // PSI and UAST lookups need indexes, so dumb mode answers false instead of resolving
        // imports.
        if (DumbService.isDumb(project)) {
            return false
        }
        return file.toPsiFile(project)
                ?.toUElement(UFile::class.java)
                ?.imports
                ?.mapNotNull { it.importReference?.asSourceString() }
                ?.any {
                    // Prefix matching also accepts member imports. For example, static import
                    // "org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath"
                    // starts with the first entry and counts. Files without a UAST form fall
                    // through to false.
                    setOf("org.springframework.test.web.servlet.result.MockMvcResultMatchers", "io.restassured.RestAssured")
                            .any { prefix -> it.startsWith(prefix) }
                }
                ?: false
    }
}
