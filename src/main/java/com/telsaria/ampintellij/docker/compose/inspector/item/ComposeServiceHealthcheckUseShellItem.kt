/*
 * Inspector checkbox row that shows whether a service's healthcheck runs through a shell and
 * converts the test between shell and exec forms when toggled. It reads from the merged
 * healthcheck but writes into the service's own healthcheck.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.util.CommandUtil

class ComposeServiceHealthcheckUseShellItem(model: ComposeServiceInspectorModel) : BooleanComposePTableItem<ComposeServiceInspectorModel>(
    model.project,
    model
) {
    override fun getName(): String = "Run using shell"

    override fun doGetValue(): Boolean {
        val serviceModel = model as ComposeServiceInspectorModel
        // A string test counts as shell form, and a list counts only when it starts with
        // "CMD-SHELL". For example, ["CMD","curl"] gives false, and a missing healthcheck gives
        // false.
        return if (serviceModel.psi.merged.healthCheck?.test != null) true else (serviceModel.psi.merged.healthCheck?.testList?.getOrNull(0) == "CMD-SHELL")
    }

    override fun setValue_(value: Boolean) {
        val serviceModel = model as ComposeServiceInspectorModel
        ComposeServiceWriter.getInstance(project).updateHealthCheck(serviceModel.psi) {
            // When the service's own healthcheck has no test, the merged test is used instead, so
            // an inherited command can still be converted.
            val actualTestList = testList ?: serviceModel.psi.merged.healthCheck?.testList
            val actualTest =  test ?: serviceModel.psi.merged.healthCheck?.test

            // Turning shell on only touches a list that has arguments after its first element. A
            // string test, or a list of one element, is left as it is.
            if (value) {
                // move to shell format
                if (actualTestList != null && actualTestList.size > 1) {
                    // Without "&&", the arguments after the first element are turned into one
                    // string test and the list is cleared.
                    if (!actualTestList.any { it.contains("&&") }) {
                        test = CommandUtil.toShellForm(actualTestList.drop(1))
                        testList = null
                    } else {
                        // All elements after the first are joined with spaces, so for
                        // ["CMD", "a", "&&", "b"] the result is ["CMD-SHELL", "a && b"].
                        testList = (listOf("CMD-SHELL") + actualTestList.drop(1).joinToString(" ")).toMutableList()
                        test = null
                    }
                }
            }
            else {
                // move to exec format
                if (actualTestList != null && actualTestList.size > 1 && actualTestList[0] == "CMD-SHELL") {
                    // The first shell string is split into exec arguments.
                    testList = actualTestList[1].let { CommandUtil.toExecForm(it) }?.let { (listOf("CMD") + it).toMutableList() }
                } else {
                    // Otherwise the string test is split into exec arguments and prefixed with
                    // "CMD". With no string test, the list ends up null.
                    testList = actualTest?.let { CommandUtil.toExecForm(it) }?.let { (listOf("CMD") + it).toMutableList() }
                }
                // Clearing the string keeps only the list form on the service after switching to
                // exec.
                test = null
            }
        }
    }
}
