/*
 * Edits the "ports" entries of a Compose service's YAML PSI tree, doing every change inside a
 * write command action. Create and update both go through writePort. It applies the caller's
 * lambda to a mutable port model, which is either fresh or taken from the existing entry. It then
 * builds a new sequence item and either replaces the old item or adds the new one to the service's
 * "ports" sequence. Deletion removes one item, or the whole "ports" key when only one item is
 * left.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ServicePortPsiModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addItem
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteWithSurroundingWhitespace
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrUpdateChildSequence
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

@Service(Service.Level.PROJECT)
class ServicePortWriter(
    val project: Project
) {

    fun createPort(servicePsi: ComposeServicePsiModel, init: ServicePortModel.Mutable.() -> Unit) {
        writePort(servicePsi, null, init)
    }

    fun updatePort(portPsi: ServicePortPsiModel, update: ServicePortModel.Mutable.() -> Unit) {
        // A port with no parent service has no file or mapping to write into, so the update is
        // dropped without error.
        val servicePsi = portPsi.parent ?: return
        writePort(servicePsi, portPsi, update)
    }

    private fun writePort(
        servicePsi: ComposeServicePsiModel,
        portPsi: ServicePortPsiModel? = null,
        update: ServicePortModel.Mutable.() -> Unit
    ) {
        writeAction(servicePsi.psiFile) {
            // set values
            val model = portPsi?.mutable() ?: ServicePortModel.Mutable()
            model.update()
            // When no sequence item can be built from the model, the write action ends and the PSI
            // tree is left unchanged.
            val psiSeqItem = createPortSequenceItem(model) ?: return@writeAction
            // write psi model
            val existingPsiSeqItem = portPsi?.psiSeqItem
            if (existingPsiSeqItem != null) {
                existingPsiSeqItem.replace(psiSeqItem)
            } else {
                // New ports are appended to the "ports" sequence, placed by
                // ComposeServiceWriter.PROPERTIES_ORDER; if the service has no value mapping,
                // nothing is added.
                servicePsi.psiValueMapping?.setOrUpdateChildSequence("ports", false, ComposeServiceWriter.PROPERTIES_ORDER) {
                    addItem(psiSeqItem)
                }
            }
        }
    }

    fun deletePort(portPsi: ServicePortPsiModel) {
        writeAction(portPsi.parent?.psiFile) {
            val itemToDelete = portPsi.psiSeqItem ?: return@writeAction
            // yamlSequence [YAMLSequenceItem, YAMLSequenceItem, _*]
            val psiSequence = PsiTreeUtil.getParentOfType(itemToDelete, YAMLSequence::class.java, true) ?: return@writeAction
            // Removing the last item would leave an empty "ports:" key, so in that case the whole
            // key-value pair is deleted from its enclosing mapping instead.
            if (psiSequence.items.size > 1) {
                portPsi.psiSeqItem?.deleteWithSurroundingWhitespace()
            } else {
                // yamlKeyValue [ yamlMapping[yamlSeqItem,yamlSeqItem,_*] ]
                val psiKeyValue = PsiTreeUtil.getParentOfType(psiSequence, YAMLKeyValue::class.java, true) ?: return@writeAction
                val psiValueMapping = PsiTreeUtil.getParentOfType(psiKeyValue, YAMLMapping::class.java, true)
                psiValueMapping?.deleteKeyValue(psiKeyValue)
            }
        }
    }

    private fun writeAction(psiFile: PsiFile?, action: () -> Unit) {
        // Wraps the edit in one write command bound to the file, so the PSI change runs with write
        // access and forms a single undoable step.
        WriteCommandAction.writeCommandAction(project, psiFile).run<Throwable> { action() }
    }

    companion object {
        fun getInstance(project: Project): ServicePortWriter = project.service()
    }

    fun createPortSequenceItem(model: ServicePortModel): YAMLSequenceItem? {
        if (model.canUseShortSyntax())  {
            val value = StringUtil.wrapWithDoubleQuote(
                listOfNotNull(model.hostIp, model.published?.toString(), model.target?.toString())
                    .joinToString(":", postfix = model.protocol?.let { "/$it" }.orEmpty())
            )
            return StudioYamlPsiUtil.createScalarSequenceItem(project, value)
        } else {
            // Long syntax writes each field as its own key in the item's mapping, in the order
            // target, host_ip, published, protocol, passing null for any field that is unset.
            return StudioYamlPsiUtil.createMappingSequenceItem(project) {
                setOrDelete("target", model.target?.toString())
                setOrDelete("host_ip", model.hostIp)
                setOrDelete("published", model.published?.toString())
                setOrDelete("protocol", model.protocol)
            }
        }
    }
}
