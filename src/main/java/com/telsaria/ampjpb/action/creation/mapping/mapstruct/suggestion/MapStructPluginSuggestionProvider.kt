/*
 * Decides whether an editor notification suggesting the MapStruct Support plugin should appear for
 * a file. Nothing is offered in the two IDE kinds checked or while the project is indexing.
 * Otherwise a suggestion model naming the plugin and its dismiss key is handed to
 * buildSuggestionIfNeeded, with a condition that the file declares a MapStruct mapper.
 */
package com.telsaria.ampjpb.action.creation.mapping.mapstruct.suggestion

import com.telsaria.ampintellij.suggestion.AmplicodePluginSuggestionProvider
import com.telsaria.ampintellij.util.PluginSuggestionModel
import com.telsaria.ampintellij.util.buildSuggestionIfNeeded
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toPsiFile
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClassOwner
import com.intellij.ui.EditorNotificationPanel
import java.util.function.Function

class MapStructPluginSuggestionProvider: AmplicodePluginSuggestionProvider {
    override fun getSuggestion(project: Project, file: VirtualFile): Function<FileEditor, EditorNotificationPanel>? = when {
        // A null result means no panel; it also keeps the PSI check below from running in dumb
        // mode.
        HProjectUtils.isGigaIde() || HProjectUtils.isOpenIde() || DumbService.isDumb(project) -> null
        else -> {
            val suggestionModel = PluginSuggestionModel(
                pluginName = PLUGIN_NAME,
                pluginId = "org.mapstruct.intellij",
                suggestionDismissKey = MAP_STRUCT_SUGGESTION_DISMISS_KEY,
            )
            // Suggest the plugin only for files that declare a MapStruct mapper
            buildSuggestionIfNeeded(project, suggestionModel) {
                (file.toPsiFile(project) as? PsiClassOwner)?.classes?.any { MapStructUtil.isMapStructMapper(it) } == true
            }
        }
    }

    companion object {
        private const val MAP_STRUCT_SUGGESTION_DISMISS_KEY = "AMPLICODE_MAP_STRUCT_SUGGESTION_DISMISS"
        private const val PLUGIN_NAME = "MapStruct Support"
    }
}
