/*
 * Adds a code-insight action that is enabled and visible only when the event yields a Connekt
 * script. Before the standard CodeInsightAction flow runs, JpaSectionUtils is asked whether a
 * dialog is needed for PremPlace.CONNECT, and the action stops there if so.
 */
package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.openapi.actionSystem.AnActionEvent
import io.amplicode.connekt.intellij.action.getConnektScript

class GenerateRequestForEndpointAction: CodeInsightAction() {

    init {
        templatePresentation.icon = SpringIcons.Methods.mixedIcon32
    }

    override fun update(e: AnActionEvent) {
        val isEnabled = e.getConnektScript() != null
        e.presentation.setEnabledAndVisible(isEnabled)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // When needToShowDialog returns true, super is never called, so the handler does not run.
        if (JpaSectionUtils.needToShowDialog(project, PremPlace.CONNECT))
            return

        super.actionPerformed(e)
    }

    /**
     * Each call creates a new Handler.
     */
    public override fun getHandler(): CodeInsightActionHandler {
        return Handler()
    }

}
