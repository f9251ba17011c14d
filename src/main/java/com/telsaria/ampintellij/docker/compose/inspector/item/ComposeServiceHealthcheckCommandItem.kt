/*
 * Edits the healthcheck test command of a compose service as one string row. A plain string test
 * is shown unchanged. A list test loses its first, type element and is joined into shell form by
 * CommandUtil. The prompt reads the parent's healthcheck the same way.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.util.CommandUtil

class ComposeServiceHealthcheckCommandItem(model: ComposeServiceInspectorModel)
    : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName() = "Command"

    // The first element of the test list is the test type (e.g. CMD), the rest is the command itself
    override fun doGetValue() = model.psi.healthCheck?.test ?: model.psi.healthCheck?.testList?.drop(1)?.run { CommandUtil.toShellForm(this) }

    override val inputPrompt: String? get() {
        val healthCheckFromParent = model.psi.merged.parent?.healthCheck
        return healthCheckFromParent?.test ?: healthCheckFromParent?.testList?.drop(1)?.run { CommandUtil.toShellForm(this) }
    }

    override fun setValue_(value: String) {
        ComposeServiceWriter.getInstance(project).updateHealthCheck(model.psi) {
            if (value.isBlank()) {
                // Blank input clears both forms, so neither the string test nor the list test is
                // kept.
                test = null
                testList = null
            } else {
                val currentCmd = testList
                // An existing list keeps its type. For CMD the input is split into exec form, and
                // any other type stores the whole input as one element. Without a list, the string
                // form is set.
                if (currentCmd != null && currentCmd.size > 0) {
                    val type = currentCmd[0]
                    val values: List<String> = if (type == "CMD") {
                        CommandUtil.toExecForm(value)
                    } else {
                        listOf(value)
                    }
                    testList = (listOf(type) + values).toMutableList()
                } else {
                    test = value
                }
            }
        }
    }
}
