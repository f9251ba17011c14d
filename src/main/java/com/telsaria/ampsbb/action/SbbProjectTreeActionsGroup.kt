/*
 * Action group shown only in the project tree, main menu or weighing popup. It is hidden while
 * indexes are being built or when the project fails the visibility filter.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.ActionPlace
import com.telsaria.ampjpb.action.HActionUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbService

open class SbbProjectTreeActionsGroup : DefaultActionGroup() {
    override fun update(e: AnActionEvent) {
        // With no project the presentation is left as it was.
        val project = e.project ?: return
        // Dumb mode is checked first, so during indexing the group is hidden in every place.
        if (DumbService.isDumb(project) || ComponentVisibilityFilter.isNotAcceptable(project)) {
            e.presentation.setEnabledAndVisible(false)
            return
        }
        val place = HActionUtil.getActionPlace(e)
        val enabledAndVisible = (place == ActionPlace.PROJECT_TREE
                || place == ActionPlace.MAIN_MENU
                || place == ActionPlace.WEIGHING_POPUP)

        e.presentation.setEnabledAndVisible(enabledAndVisible)
    }

    /**
     * Update runs on a background thread, so it must not touch Swing components.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
