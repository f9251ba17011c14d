/*
 * Shows the restart flag of one depends_on entry as a checkbox, reading it straight from the held
 * model. Changes go through the service writer to the list entry with the same name.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceDependsOnRestartItem(model: ComposeServiceInspectorModel, val dependsOn: ServiceDependsOnModel) :
    BooleanComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName(): String {
        return "Restart"
    }

    override fun getTooltipText(): String {
        return "When enabled Compose restarts this service after it updates the dependency service"
    }

    override fun doGetValue(): Boolean? {
        // A missing restart value is passed on as null rather than turned into false.
        return dependsOn.restart
    }

    override fun setValue_(value: Boolean) {
        val writer = ComposeServiceWriter.getInstance(project)
        writer.updateDependsOn(model.psi) {
            val dependsOnList = this
            // Matching is by name, and when no entry with that name exists nothing is written.
            val dependsOnModel = dependsOnList.firstOrNull { it.name == dependsOn.name }
            if (dependsOnModel != null) {
                // Only an enabled restart is kept, disabled removes the field
                dependsOnModel.restart = if (value == true) value else null
            }
        }
    }
}
