/*
 * Offers an editor notification suggesting the Go template plugin for Helm template files. It does
 * so only when none of the three edition checks holds. It returns either the panel-building
 * function from buildSuggestionIfNeeded or null.
 */
package com.telsaria.ampsbb.kubernetes.helm

import com.telsaria.ampdepl.util.DeploymentPluginUtils
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.suggestion.AmplicodePluginSuggestionProvider
import com.telsaria.ampintellij.util.buildSuggestionIfNeeded
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel

import java.util.function.Function

class GoTemplateSuggestionProvider : AmplicodePluginSuggestionProvider {

    override fun getSuggestion(project: Project, file: VirtualFile): Function<FileEditor, EditorNotificationPanel>? {
        // In any edition where one of these checks passes, no suggestion is produced at all,
        // whatever the file is. The file test runs lazily as the predicate handed to
        // buildSuggestionIfNeeded.
        if (!HProjectUtils.isUltimate() && !HProjectUtils.isGigaIde() && !HProjectUtils.isOpenIde()) {
            return buildSuggestionIfNeeded(project, DeploymentPluginUtils.GOTPL_PLUGIN_SUGGESTION) { file.isHelmTemplateFile() }
        }
        return null
    }
}
