/*
 * Decides whether the compose service inspector applies to an editor and, if it does, finds the
 * service that the caret is in. Availability needs both the registry flag and the index
 * recognising the file as a compose file. Resolution goes from the YAML file to the top-level
 * services key, then to its mapping, then to one service entry, whose PSI model is wrapped in a
 * ComposeServiceInspectorModel. A missing or wrongly typed step returns null.
 */
package com.telsaria.ampintellij.docker.compose.inspector.resolver

import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspectorModel
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getQualifiedKey
import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspectorModelResolver
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.servicePsiModel
import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiFile
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

class ComposeServiceInspectorModelResolver: DeploymentInspectorModelResolver {
    override fun getDesignerKey() = "dockerComposeDesigner"

    override fun isInspectorAvailable(psiFile: PsiFile, editor: Editor): Boolean {
        if (!Registry.`is`("amplicode.docker.compose.enable.inspector"))
            return false
        return DockerComposeFileIndex.isDockerComposeFile(psiFile)
    }

    override fun resolveModel(psiFile: PsiFile, editor: Editor): DeploymentInspectorModel? {
        val yamlFile = psiFile as? YAMLFile ?: return null
        val servicesKeyValue = yamlFile.getQualifiedKey("services") ?: return null
        val servicesMapping = servicesKeyValue.value as? YAMLMapping ?: return null
        val offset = editor.caretModel.offset
        // A caret past the end of the services block matches no service.
        if (offset > servicesKeyValue.endOffset)
            return null
        // Consider the case when the caret is beyond the service definition
        val line = editor.document.getLineNumber(offset)
        val endLineOffset = editor.document.getLineEndOffset(line)
        val serviceKeyValue = servicesMapping.keyValues
            .filter { prop -> prop.startOffset < endLineOffset } // Offset of the last service defined above caret line
            .maxByOrNull { prop -> prop.endOffset } ?: return null

        val serviceModel = serviceKeyValue.servicePsiModel() ?: return null
        return ComposeServiceInspectorModel(psiFile.project, serviceKeyValue.keyText, serviceModel)
    }
}
