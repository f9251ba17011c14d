/*
 * Keeps per-module Terraform settings in the project's TerraformSettingsStateComponent, in a map
 * keyed by a canonical path string. Lookups take a TFConfiguration and use its canonicalPath,
 * while removal and moves take a VirtualFile and build the key with NioPathUtil.toCanonicalPath,
 * so an entry is only found again when both forms produce the same string.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.canonicalPath
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

@Service(Service.Level.PROJECT)
class TerraformStoredSettingsService(val project: Project) {
    fun getSettings(tfConfiguration: TFConfiguration): StoredTerraformSettings? {
        return tfConfiguration.canonicalPath.let { moduleId ->
            TerraformSettingsStateComponent.getInstance(project).state.settings[moduleId]
        }
    }

    /**
     * Returns the stored instance itself, inserting a default one first if the key is absent, so
     * changes made to it stay in the state component's map.
     */
    fun getOrCreateSettings(tfConfiguration: TFConfiguration): StoredTerraformSettings {
        return tfConfiguration.canonicalPath.let { moduleId ->
            TerraformSettingsStateComponent.getInstance(project)
                .state.settings
                .computeIfAbsent(moduleId) { StoredTerraformSettings() }
        }
    }

    /**
     * If no entry has this key, the map is left unchanged.
     */
    fun removeSettings(file: VirtualFile) {
        val key = NioPathUtil.toCanonicalPath(file.toNioPath())
        TerraformSettingsStateComponent.getInstance(project).state.settings.remove(key)
    }

    /**
     * The entry is re-keyed under the canonical form of newPath only if one existed; with no entry
     * under the old key, nothing is written for the new path.
     */
    fun moveSettings(file: VirtualFile, newPath: Path) {
        val key = NioPathUtil.toCanonicalPath(file.toNioPath())
        val state = TerraformSettingsStateComponent.getInstance(project).state
        state.settings.remove(key)
            ?.let {
                state.settings[NioPathUtil.toCanonicalPath(newPath)] = it
            }
    }

    companion object {
        fun getInstance(project: Project): TerraformStoredSettingsService {
            return project.service()
        }
    }
}
