/*
 * Creates, replaces and deletes the entries of a docker-compose service's "volumes" sequence in
 * the YAML PSI tree. Creating and updating both go through writeVolume: it builds a mutable model,
 * applies the caller's lambda, renders the model with createVolumeSequenceItem, and then either
 * swaps the old sequence item for the new one or appends the new one to the service mapping.
 * Deleting removes a single item, or the whole "volumes" key when that item is the last one. Every
 * edit runs in a write command action tied to the project and the service's file.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServiceVolumePsiModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteWithSurroundingWhitespace
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrUpdateChildSequence
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parentOfType
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

@Service(Service.Level.PROJECT)
class ServiceVolumeWriter(
    val project: Project
) {

    companion object {
        fun getInstance(project: Project): ServiceVolumeWriter = project.service()
    }

    fun createVolume(servicePsi: ComposeServicePsiModel, init: ServiceVolumeModel.Mutable.() -> Unit) =
        writeVolume(servicePsi, null, init)

    /**
     * A volume with no parent service is left unchanged and nothing is written.
     */
    fun updateVolume(volumePsi: ServiceVolumePsiModel, update: ServiceVolumeModel.Mutable.() -> Unit) {
        volumePsi.parent?.also { servicePsi ->
            writeVolume(servicePsi, volumePsi, update)
        }
    }

    private fun writeVolume(
        servicePsi: ComposeServicePsiModel,
        volumePsi: ServiceVolumePsiModel? = null,
        update: ServiceVolumeModel.Mutable.() -> Unit,
    ) {
        writeAction(servicePsi.psiFile) {
            // An existing volume starts from volumePsi.mutable(), so the lambda edits its current
            // values; a new volume starts from an empty model.
            val model = volumePsi?.mutable() ?: ServiceVolumeModel.Mutable()
            model.update()
            // A null render aborts the whole action before any PSI change.
            val psiSeqItem = createVolumeSequenceItem(model) ?: return@writeAction
            val existingPsiSeqItem = volumePsi?.psiSeqItem
            if (existingPsiSeqItem != null) {
                existingPsiSeqItem.replace(psiSeqItem)
            } else {
                // setOrUpdateChildSequence reuses or creates the "volumes" key and places it by
                // ComposeServiceWriter.PROPERTIES_ORDER. A service without a value mapping gets no
                // item.
                servicePsi.psiValueMapping?.let { psiValueMapping ->
                    psiValueMapping.setOrUpdateChildSequence("volumes", keysOrder = ComposeServiceWriter.PROPERTIES_ORDER) {
                        addItem(psiSeqItem)
                    }
                }
            }
        }
    }

    fun deleteVolume(volumePsi: ServiceVolumePsiModel) = writeAction(volumePsi.parent?.psiFile) {
        val psiSeqItem = volumePsi.psiSeqItem ?: return@writeAction
        val seq = psiSeqItem.parentOfType<YAMLSequence>() ?: return@writeAction
        // With more items left, only this item and its surrounding whitespace go, so the sequence
        // stays non-empty.
        if (seq.items.size > 1) {
            volumePsi.psiSeqItem?.deleteWithSurroundingWhitespace()
        } else {
            // The last item goes together with its whole "volumes" key
            val keyValue = seq.parentOfType<YAMLKeyValue>() ?: return@writeAction
            // If no enclosing key-value or mapping is found, nothing is deleted.
            val mapping = keyValue.parentOfType<YAMLMapping>() ?: return@writeAction
            mapping.deleteKeyValue(keyValue)
        }
    }

    /**
     * run<Throwable> passes any exception from the action on to the caller.
     */
    private fun writeAction(psiFile: PsiFile?, action: () -> Unit) =
        WriteCommandAction.writeCommandAction(project, psiFile).run<Throwable> { action() }

    fun createVolumeSequenceItem(model: ServiceVolumeModel): YAMLSequenceItem? {
        if (model.canUseShortSyntax()) {
            val flags = mutableListOf<String>().apply {
                if (model.readOnly == true) add("ro")
                model.bindSeLinux?.let { add(it) }
            }
            // Example: source "./data", target "/app", readOnly true and bindSeLinux "z" give
            // flags ":ro,z" and the item "./data:/app:ro,z". With no flags the item is
            // "./data:/app".
            val flagsPart = if (flags.isNotEmpty()) flags.joinToString(",", prefix = ":") else ""
            return StudioYamlPsiUtil.createScalarSequenceItem(project, "${model.source}:${model.target}${flagsPart}")
        }

        return StudioYamlPsiUtil.createMappingSequenceItem(project) {
            val mapping = this
            // The local extension reads the model's properties directly while writing into the
            // outer mapping. setOrDelete removes a key whose value is null.
            fun ServiceVolumeModel.update() {
                mapping.setOrDelete("type", type?.value)
                mapping.setOrDelete("source", source)
                mapping.setOrDelete("target", target)
                // Only true is written, so false and null both drop "read_only".
                mapping.setOrDelete("read_only", readOnly.takeIf { it == true })
                // Only the sub-mapping that matches the type is written. A model without a type
                // gets none.
                if (type == ServiceVolumeType.BIND) {
                    mapping.setChildMapping("bind") {
                        setOrDelete("propagation", bindPropagation?.keyword)
                        setOrDelete("create_host_path", bindCreateHostPath)
                        setOrDelete("selinux", bindSeLinux)
                    }
                }
                if (type == ServiceVolumeType.VOLUME) {
                    mapping.setChildMapping("volume") {
                        setOrDelete("nocopy", volumeNoCopy)
                    }
                }
                if (type == ServiceVolumeType.TMPFS) {
                    mapping.setChildMapping("tmpfs") {
                        setOrDelete("size", tmpfsSize)
                        setOrDelete("mode", tmpfsMode)
                    }
                }
            }

            model.update()
        }
    }
}
