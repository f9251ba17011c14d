/*
 * Shows a service's build section as a checkbox row whose checked state is read live from whether
 * the service PSI has a build value. Checking writes a build entry with context ".", and
 * unchecking deletes the whole build field.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.BooleanGroupItem
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceBuildItem(model: ComposeServiceInspectorModel) : BooleanGroupItem<ComposeServiceInspectorModel>("Build", model, model.project,
    { model.psi.build != null }) {

    override fun doSetValue(value: Boolean) {
        // The null checks make a repeated set a no-op, so turning the row on never overwrites an
        // existing build block.
        if (value && model.psi.build == null) {
            val writer = ComposeServiceWriter.getInstance(project)
            writer.updateBuild(model.psi) {
                context = "."
            }
        } else if (!value && model.psi.build != null) {
            val writer = ComposeServiceWriter.getInstance(project)
            writer.deleteField(model.psi, "build")
        }
    }

    // Child rows are chosen once, at construction, and only when build already exists.
    init {
        if (model.psi.build != null) {
            addChild(ComposeServiceBuildContextItem(model))
            addChild(ComposeServiceBuildDockerfileItem(model))
            addChild(ComposeServiceBuildBuildKitItem(model))
        }
    }
}
