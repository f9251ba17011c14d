/*
 * Edits the Dockerfile path in a compose service's own build section, with a dedicated editor
 * supplied through WithEditor. The service's own value is shown. An inherited or default path
 * appears only as the input prompt.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.WithEditor
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.editor.ComposeDockerfileEditor
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.project.Project

class ComposeServiceBuildDockerfileItem(model: ComposeServiceInspectorModel)
    : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model), WithEditor {

    override fun getName(): String = DockerBundle.message("docker.container.dockerfile")
    override fun getTooltipText(): String = "Path to a Dockerfile. Relative path is resolved from the build context"
    override val inputPrompt: String?
        get() {
            // Prefers the dockerfile from the merged parent's build. If there is none, it shows
            // "Dockerfile" only when the service has its own build section. Otherwise there is no
            // prompt.
            return model.psi.merged.parent?.build?.dockerfile ?: if (model.psi.build != null) "Dockerfile" else null
        }

    override fun doGetValue(): String? {
        // Reads the service's own build rather than the merged one, so a parent's value is not
        // reported as set here.
        return model.psi.build?.dockerfile
    }

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateBuild(model.psi) {
            // Blank input, such as "  ", clears the field by setting it to null.
            dockerfile = value.ifBlank { null }
        }
    }

    /**
     * Each call builds a new editor for the given project.
     */
    override fun getEditor(project: Project): ComposeDockerfileEditor {
        return ComposeDockerfileEditor(project)
    }
}
