/*
 * Decides whether to show an editor banner suggesting an OpenAPI plug-in for a given file.
 * getSuggestion returns null on some IDE editions, in dumb mode, or when the alternative OpenAPI
 * plug-in is already installed. Otherwise it builds a suggestion model for the suggested plug-in
 * and hands buildSuggestionIfNeeded a lambda that inspects the file's content. isOpenApiFile
 * counts a JSON file as OpenAPI when its root object has an openapi property. It counts a YAML
 * file as OpenAPI when any of its documents has a root block mapping with that key.
 */
package com.telsaria.ampsbb.frontend.openapi.suggestion

import com.telsaria.ampintellij.suggestion.AmplicodePluginSuggestionProvider
import com.telsaria.ampintellij.util.PluginSuggestionModel
import com.telsaria.ampintellij.util.buildSuggestionIfNeeded
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toPsiFile
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.ui.EditorNotificationPanel
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.impl.YAMLBlockMappingImpl
import java.util.function.Function

class OpenApiPluginSuggestionProvider : AmplicodePluginSuggestionProvider {
    companion object {
        private const val OPEN_API_SUGGESTION_DISMISS_KEY = "AMPLICODE_OPEN_API_SUGGESTION_DISMISS"
        /**
         * Top-level key whose presence alone marks a file as OpenAPI; its value is never read.
         */
        private const val OAS_REQUIRED_KEY = "openapi"

        /**
         * The plug-in that gets suggested.
         */
        private const val ZALANDO_PLUGIN_ID = "org.zalando.intellij.swagger"
        /**
         * The alternative plug-in; if it is installed, nothing is suggested.
         */
        private const val CRUNCH_42_PLUGIN_ID = "com.crunch42.openapi"

        private const val PLUGIN_NAME = "OpenAPI";
    }

    override fun getSuggestion(project: Project, file: VirtualFile): Function<FileEditor, EditorNotificationPanel>? {
        // Dumb mode means indexing is running, and no suggestion is made until it ends.
        if (HProjectUtils.isUltimate() || HProjectUtils.isGigaIde() || HProjectUtils.isOpenIde() || DumbService.isDumb(project)) {
            return null;
        };

        // Either OpenAPI plug-in will do: none is suggested while the other one is installed.
        if (PluginManagerCore.isPluginInstalled(PluginId.getId(CRUNCH_42_PLUGIN_ID))) return null
        val suggestionModel = PluginSuggestionModel(PLUGIN_NAME, ZALANDO_PLUGIN_ID, OPEN_API_SUGGESTION_DISMISS_KEY);
        // The content check runs only if buildSuggestionIfNeeded invokes the lambda; a file with
        // no PSI reaches the else branch and counts as not OpenAPI.
        return buildSuggestionIfNeeded(project, suggestionModel) { isOpenApiFile(file.toPsiFile(project)) };
    }

    private fun isOpenApiFile(file: PsiFile?): Boolean {
        // For YAML, a document whose root is not a block mapping is skipped, and the file matches
        // if any other document matches.
        return when (file) {
            is JsonFile -> {
                // A root that is an array or a scalar fails the cast, so the result is false.
                val rootJson = file.topLevelValue as? JsonObject;
                return rootJson != null && rootJson.findProperty(OAS_REQUIRED_KEY) != null;
            }
            is YAMLFile -> file.documents.any { (it.topLevelValue as? YAMLBlockMappingImpl)?.getKeyValueByKey(OAS_REQUIRED_KEY) != null }
            else -> false
        }
    }
}
