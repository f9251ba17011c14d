/*
 * Refreshes the shared session through the holder's single instance. It does this before each
 * action, typed character and triggered shortcut, and never reads the event data passed in.
 */
package com.telsaria.amplicode.analytics.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.actionSystem.ex.AnActionListener

// Tracks most of the user input events
internal class AnActionTracker : AnActionListener {
    override fun beforeActionPerformed(action: AnAction, event: AnActionEvent) {
        SessionHolder.getInstance().updateSession()
    }

    /**
     * This runs for every typed character, so the session is refreshed as often as keystrokes
     * arrive.
     */
    override fun beforeEditorTyping(c: Char, dataContext: DataContext) {
        SessionHolder.getInstance().updateSession()
    }

    override fun beforeShortcutTriggered(shortcut: Shortcut, actions: List<AnAction>, dataContext: DataContext) {
        SessionHolder.getInstance().updateSession()
    }
}
