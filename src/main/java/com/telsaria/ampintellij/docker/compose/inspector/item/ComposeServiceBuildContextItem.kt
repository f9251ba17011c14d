/*
 * Shows and edits a compose service's build context as a text row with a directory-browse editor.
 * The value comes from the service's own build section, the prompt from inherited or default
 * context, and writes go through ComposeServiceWriter.updateBuild.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.WithEditor
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.editor.ComposeFieldWithDirectoryBrowseEditor
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.project.Project

class ComposeServiceBuildContextItem(model: ComposeServiceInspectorModel) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model),
    WithEditor {
    override fun getName(): String = DockerBundle.message("docker.container.context")
    override fun getTooltipText(): String = "Path to a directory containing a Dockerfile"
    /**
     * An inherited parent context wins; otherwise "." appears once this service has a build
     * section, and with no build section there is no prompt.
     */
    override val inputPrompt: String?
        get() = model.psi.merged.parent?.build?.context ?: if (model.psi.build != null) "." else null

    /**
     * Inherited contexts never appear here, only in the prompt.
     */
    override fun doGetValue(): String? {
        return model.psi.build?.context
    }

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateBuild(model.psi) {
            // A blank entry clears the context key instead of writing an empty path.
            context = value.ifBlank { null }
        }
    }

    /**
     * Creates a fresh editor for the given project on each call.
     */
    override fun getEditor(project: Project): ComposeFieldWithDirectoryBrowseEditor {
        return ComposeFieldWithDirectoryBrowseEditor(project)
    }
}
