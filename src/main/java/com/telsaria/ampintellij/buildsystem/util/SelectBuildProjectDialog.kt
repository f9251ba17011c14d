/*
 * Lets the user pick one BuildProject in a titled list dialog, skipping the dialog when there is
 * nothing to choose.
 */
package com.telsaria.ampintellij.buildsystem.util

import com.telsaria.ampintellij.buildsystem.BuildProject
import com.telsaria.ampintellij.ui.dialog.ItemSelectionDialog
import com.intellij.openapi.project.Project

class SelectBuildProjectDialog : ItemSelectionDialog<BuildProject> {

    constructor(project: Project?, items: Collection<BuildProject>, prompt: String? = null)  : super(project, items, "Select Module", prompt, BuildProjectColoredListCellRenderer())

    companion object {
        fun showAndGet(project: Project?, items: Collection<BuildProject>, prompt: String? = null): BuildProject? {
            // Zero items yields null and one item is returned directly; only two or more items
            // open the dialog.
            return when (items.size) {
                0 -> null
                1 -> items.first()
                else -> SelectBuildProjectDialog(project, items, prompt).showAndGetItem()
            }
        }

        // Reads project.buildProjects, whose getter is marked as requiring a read lock.
        fun showAndGet(project: Project, prompt: String? = null): BuildProject? {
            return SelectBuildProjectDialog.showAndGet(project, project.buildProjects, prompt)
        }
    }
}
