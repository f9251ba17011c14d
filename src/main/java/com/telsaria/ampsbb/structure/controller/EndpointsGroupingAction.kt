/*
 * Offers one toggle per grouping mode. Each toggle reads and writes the shared
 * EndpointsViewSettings grouping, so selecting one mode deselects the others.
 */
package com.telsaria.ampsbb.structure.controller

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

abstract class EndpointsGroupingAction(
    private val endpointsGrouping: EndpointsGrouping
) : ToggleAction() {

    class ByPath : EndpointsGroupingAction(EndpointsGrouping.BY_PATH)
    class ByController : EndpointsGroupingAction(EndpointsGrouping.BY_CONTROLLER)
    class DontGroup : EndpointsGroupingAction(EndpointsGrouping.NONE)

    override fun getActionUpdateThread(): ActionUpdateThread {
        /**
         * Asks the platform to run update off the UI thread.
         */
        return ActionUpdateThread.BGT
    }

    override fun isSelected(e: AnActionEvent): Boolean {
        return EndpointsViewSettings.getInstance().endpointsGrouping == endpointsGrouping
    }

    /**
     * state is ignored, so choosing a mode that is already selected keeps it selected.
     */
    override fun setSelected(e: AnActionEvent, state: Boolean) {
        EndpointsViewSettings.getInstance().endpointsGrouping = endpointsGrouping
    }
}
