/*
 * Defines an IDE action that logs an exception instance at error level through the platform logger
 * when invoked. Its update step shows and enables it only while the registry flag for test actions
 * is on.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger

class ThrowTestExceptionAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        Logger.getInstance(ThrowTestExceptionAction::class.java).error(AmplicodeTestException())
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = SpringBuddyRegistryKeys.isEnableTestActions
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Update runs on a background thread.
        return ActionUpdateThread.BGT
    }
}
