/*
 * Toolbar action that kills the process running on one TerraformRuntimeNode and is shown only
 * while that node has a process attached.
 */
package com.telsaria.ampintellij.terraform.runtime.view

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class TerminateOperationAction(private val node: TerraformRuntimeNode) : AnAction() {

    init {
        templatePresentation.text = "Cancel Current Operation"
        templatePresentation.icon = AllIcons.Actions.Cancel
    }

    override fun actionPerformed(e: AnActionEvent) {
        node.terminateCurrentProcess()
    }

    /**
     * Runs on a background thread (see getActionUpdateThread) and names the running operation's
     * title in the label.
     */
    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(node.hasCurrentProcess())
        e.presentation.text = "Cancel ${node.currentOperation?.title}"
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT;
    }
}
