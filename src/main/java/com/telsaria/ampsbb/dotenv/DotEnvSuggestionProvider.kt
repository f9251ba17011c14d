/*
 * Returns the dotenv plugin suggestion panel for an editor, but only outside Ultimate, GigaIDE and
 * OpenIDE; in those three it returns null and no panel is offered. Whether the suggestion is still
 * needed, and how the panel is built, is left to buildSuggestionIfNeeded, which gets the file
 * check as a lambda.
 */
package com.telsaria.ampsbb.dotenv

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.suggestion.AmplicodePluginSuggestionProvider
import com.telsaria.ampintellij.util.buildSuggestionIfNeeded
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import java.util.function.Function

class DotEnvSuggestionProvider : AmplicodePluginSuggestionProvider {
    override fun getSuggestion(project: Project, file: VirtualFile): Function<FileEditor, EditorNotificationPanel>? =
        if (!HProjectUtils.isUltimate() && !HProjectUtils.isGigaIde() && !HProjectUtils.isOpenIde()) {
            // outside Ultimate, GigaIDE and OpenIDE, show the dotenv plugin suggestion for .env files
            buildSuggestionIfNeeded(project, DeploymentPluginUtils.DOTENV_PLUGIN_SUGGESTION) {
                // The extension is compared without its dot and with case-sensitive equality, so
                // app.env matches but app.ENV does not.
                file.extension == "env"
            }
        } else null

}
