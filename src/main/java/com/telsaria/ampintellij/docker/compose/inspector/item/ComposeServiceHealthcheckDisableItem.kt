/*
 * Shows whether a service's healthcheck is disabled, and lets the user toggle it through
 * ComposeServiceWriter.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceHealthcheckDisableItem(model: ComposeServiceInspectorModel) : BooleanComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName() = "Disable"

    override fun doGetValue(): Boolean {
        if (model.psi.healthCheck?.disable == true) {
            return true
        }
        // A test list starting with NONE also counts as disabled, even without the disable flag.
        val test = model.psi.healthCheck?.testList?.getOrNull(0)
        return test == "NONE"
    }

    override fun setValue_(value: Boolean) {
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
            disable = value
            // When enabling, a NONE test list is dropped, since doGetValue would otherwise still
            // report true.
            if (!value && testList?.getOrNull(0) == "NONE") {
                testList = null
            }
        }
    }
}
