/*
 * Shows the required flag of one depends_on entry as a checkbox. Changes go through the service
 * writer to the entry in its list that has the same name.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceDependsOnRequiredItem(model: ComposeServiceInspectorModel, val dependsOn: ServiceDependsOnModel) :
    BooleanComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName(): String {
        return "Required"
    }

    override fun getTooltipText(): String {
        return "When disabled Compose only warns you when the dependency service isn't started or available"
    }

    override fun doGetValue(): Boolean {
        // A missing value and true both read as checked, so null gives true and only an explicit
        // false gives false.
        return dependsOn.required != false
    }

    override fun setValue_(value: Boolean) {
        val writer = ComposeServiceWriter.getInstance(project)
        writer.updateDependsOn(model.psi) {
            val dependsOnList = this
            // If no entry with this name is in the list, nothing is assigned.
            val dependsOnModel = dependsOnList.firstOrNull { it.name == dependsOn.name }
            if (dependsOnModel != null) {
                // Required defaults to true, so only an explicit false is kept
                dependsOnModel.required = if (value != true) value else null
            }
        }
    }
}
