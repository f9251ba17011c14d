/*
 * Toggles the DOCKER_BUILDKIT build argument of a compose service. Its state is read from the
 * merged build configuration, and changes are written through ComposeServiceWriter.updateBuild.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.msg.DockerBundle

class ComposeServiceBuildBuildKitItem(model: ComposeServiceInspectorModel)
    : BooleanComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {
    override fun getName(): String =
        DockerBundle.message("docker.container.buildkit")
    override fun getTooltipText(): String =
        DockerBundle.message("docker.container.buildkit.help")

    override fun doGetValue(): Boolean {
        // Only the key's presence counts, so an argument set to "0" still reads as enabled.
        return (model as ComposeServiceInspectorModel).psi.merged.build?.args?.get("DOCKER_BUILDKIT") != null
    }

    override fun setValue_(value: Boolean) {
        ComposeServiceWriter.getInstance(project).updateBuild((model as ComposeServiceInspectorModel).psi) {
            if (value) {
                // Enabling always stores "1", replacing any existing value of the argument.
                args.put("DOCKER_BUILDKIT", "1")
            } else {
                args.remove("DOCKER_BUILDKIT")
            }
        }
    }
}
