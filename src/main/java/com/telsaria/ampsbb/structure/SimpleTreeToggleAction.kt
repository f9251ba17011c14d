/*
 * Base toggle action that maps the checkbox state onto one Boolean flag and rebuilds the project's
 * tree after each change.
 */
package com.telsaria.ampsbb.structure

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

abstract class SimpleTreeToggleAction : ToggleAction() {

    abstract var flag: Boolean

    override fun getActionUpdateThread(): ActionUpdateThread {
        // The update and isSelected calls run on the UI thread.
        return ActionUpdateThread.EDT
    }

    override fun isSelected(e: AnActionEvent): Boolean {
        return flag
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        // Without a project nothing is written, so the flag and the tree stay unchanged.
        val project = e.project ?: return
        flag = state
        SbbProjectViewPane.updateTree(project)
    }
}
