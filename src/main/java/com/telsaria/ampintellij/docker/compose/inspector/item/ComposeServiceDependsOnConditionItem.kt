/*
 * Offers a dropdown of every DependsOnCondition for one depends_on entry of a service, and writes
 * the chosen value back through the service writer. Inside the writer's update block the entry is
 * found again by name in the list it receives, and that entry is edited rather than the held
 * dependsOn model.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.model.service.DependsOnCondition
import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceDependsOnConditionItem(model: ComposeServiceInspectorModel, val dependsOn: ServiceDependsOnModel)
    : OptionsComposePTableItem<ComposeServiceInspectorModel, DependsOnCondition>(model.project, model) {

    override fun getName(): String {
        return "Condition"
    }

    override fun getTooltipText(): String {
        return "The condition under which dependency is considered satisfied"
    }

    override fun getOptions(): LinkedHashSet<DependsOnCondition> {
        return linkedSetOf(*DependsOnCondition.values())
    }

    override fun calculatePresentationText(value: DependsOnCondition?): String? {
        return value?.title
    }

    override fun doGetValue(): DependsOnCondition {
        // An entry with no condition displays as STARTED; choosing STARTED for it still assigns
        // that value explicitly.
        return dependsOn.condition ?: DependsOnCondition.STARTED
    }

    override fun setValue_(value: DependsOnCondition) {
        val writer = ComposeServiceWriter.getInstance(project)
        writer.updateDependsOn(model.psi) {
            val dependsOnList = this
            // An entry whose name is no longer in the list, for example renamed since this row was
            // built, is skipped by the null check.
            val dependsOnModel = dependsOnList.firstOrNull { it.name == dependsOn.name }
            if (dependsOnModel != null) {
                dependsOnModel.condition = value
            }
        }
    }
}
