/*
 * Writes a named volume into the top-level `volumes` section of a Compose YAML file by editing its
 * PSI in place. `addVolume` creates the root mapping and the `volumes` mapping if they are
 * missing, then fills the named entry. `writeVolume` copies each model field through
 * `setOrDelete`. `addExternalName` builds the nested `external` block when the volume is external
 * and has a name. The class is a project-level service reached through `getInstance`, and every
 * edit must run under the write lock.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.volume

import com.telsaria.ampintellij.docker.compose.model.ComposeVolumeModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createOrUpdateRootMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteKey
import com.telsaria.ampintellij.docker.compose.psi.ComposeFileConstants
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

@Service(Service.Level.PROJECT)
class ComposeVolumeWriter(
    private val project: Project
) {
    /**
     * Callers must hold the write lock, since the whole mapping chain is created or changed inside
     * this call.
     */
    @RequiresWriteLock
    fun addVolume(yamlFile: YAMLFile, name: String, volumeModel: ComposeVolumeModel? = null) {
        yamlFile.createOrUpdateRootMapping() {
            // `MAPPING_ORDER` decides where a newly created `volumes` key goes among the root
            // keys.
            setChildMapping("volumes", order = ComposeFileConstants.MAPPING_ORDER) {
                // With a model, the entry becomes a nested mapping filled by `writeVolume`;
                // without one, only the bare key is written through `setOrDelete`.
                if (volumeModel != null) {
                    // `orderAwareAppend = false` is passed so the volume key is added without the
                    // ordering logic used for `volumes`.
                    setChildMapping(name, orderAwareAppend = false) {
                        writeVolume(volumeModel, this)
                    }
                } else {
                    setOrDelete(name, "")
                }
            }
        }
    }

    private fun writeVolume(volumeModel: ComposeVolumeModel, mapping: YAMLMapping) {
        mapping.setOrDelete("driver", volumeModel.driver)
        mapping.setOrDelete("driver_opts", volumeModel.driverOpts)
        mapping.setOrDelete("labels", volumeModel.labels)
        mapping.setOrDelete("name", volumeModel.name)
        // A null `external` writes nothing for `external`, so any existing `external` key is left
        // as it is.
        val external = volumeModel.external
        // Example: `external = true` with `externalName = "data"` gives `external: {name: data}`,
        // while `external = false` gives `external: false`.
        if (external != null) {
            if (external && !volumeModel.externalName.isNullOrBlank()) {
                addExternalName(mapping, volumeModel.externalName!!)
                // Returning here skips the boolean write below, so `external` is never written as
                // both a flag and a mapping.
                return
            }
            mapping.setOrDelete("external", external)
        }
    }

    private fun addExternalName(mapping: YAMLMapping, externalName: String) {
        // The mapping is created from placeholder text and then given its real key.
        val externalMapping = StudioYamlPsiUtil.createYamlMapping(mapping.project, "dummy: dummy")
        externalMapping.setOrDelete("name", externalName)
        // Deleting the placeholder after `name` is set leaves `name` as the only key.
        externalMapping.deleteKey("dummy")

        mapping.addKey("external", externalMapping)
    }

    companion object {
        fun getInstance(project: Project): ComposeVolumeWriter {
            return project.service()
        }
    }
}
