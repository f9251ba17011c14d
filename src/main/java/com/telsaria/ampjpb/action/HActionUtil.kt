/*
 * Both methods are static for Java callers and keep no state.
 */
package com.telsaria.ampjpb.action

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Small helpers for actions: where an event comes from, running a registered action by its id.
 */
object HActionUtil {

    @JvmStatic
    fun getActionPlace(e: AnActionEvent): ActionPlace = when {
        // The project view popup and the main menu are tested before the general popup test, so
        // the project view popup gives PROJECT_TREE rather than WEIGHING_POPUP.
        e.place == ActionPlaces.PROJECT_VIEW_POPUP -> ActionPlace.PROJECT_TREE
        e.place == ActionPlaces.MAIN_MENU -> ActionPlace.MAIN_MENU
        ActionPlaces.isPopupPlace(e.place) -> ActionPlace.WEIGHING_POPUP
        else -> ActionPlace.OTHER
    }

    /** Runs the action registered as [actionId], if there is one, at once or later. */
    @JvmStatic
    fun tryToExecuteAction(actionId: String, place: String, now: Boolean) {
        val actionManager = ActionManager.getInstance()
        // An unknown id is ignored silently.
        val action = actionManager.getAction(actionId) ?: return
        // With now false the action is queued to run later instead of at once; the returned
        // callback is not kept.
        actionManager.tryToExecute(action, null, null, place, now)
    }
}
