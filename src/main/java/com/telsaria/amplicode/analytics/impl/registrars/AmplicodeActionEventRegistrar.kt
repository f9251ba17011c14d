/*
 * Records an analytics event just before an IDE action runs, and leaves it to subclasses to decide
 * whether to build one and what it holds. beforeActionPerformed skips the two wrapper action types
 * and passes a lambda that builds the event to getFUS().registerEvent. Any failure is logged as a
 * warning and never breaks the action.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.ActionWithContextWrapper
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.IntentionActionWrapper
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.getFUS
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.thisLogger

/**
 * Abstract listener for actions registration.
 * It logs the start action but ignores end action performing.
 * Thus, there may be logged actions without ending logging.
 */
abstract class AmplicodeActionEventRegistrar : AnActionListener {

    final override fun beforeActionPerformed(action: AnAction, event: AnActionEvent) {
        try {
            if (action is ActionWithContextWrapper || action is IntentionActionWrapper) {
                return
            }
            getFUS().registerEvent { createAmplicodeActionEvent(action, event) }
        } catch (e: Exception) {
            // The platform forbids logging ControlFlowException, such as a cancellation, so it
            // must propagate unchanged.
            if (e is ControlFlowException) {
                throw e
            }
            thisLogger().warn(e)
        }
    }

    /**
     * Builds the event for one action invocation; a null result means this registrar does not
     * track the action.
     */
    protected abstract fun createAmplicodeActionEvent(action: AnAction, event: AnActionEvent): Event?
}
