/*
 * Lets the user pick one of several items through an action popup, or skips the popup when there
 * is just one. Subclasses turn each item into an AnAction. show builds all actions first, then
 * either runs the single action directly or lists them all in a speed-search popup. That popup is
 * placed next to the editor gutter or at the best position for the event's context.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup

import org.jetbrains.annotations.Nls

abstract class SelectItemPopUp<T>(@Nls(capitalization = Nls.Capitalization.Title) private val title: String, private val items: List<T>) {

    fun show(e: AnActionEvent) {
        val actions = items.map { createAction(it) }

        // An empty item list also takes the popup branch, giving a popup with no actions in it.
        if (actions.size == 1) {
            execute(actions.first(), e)
        } else {
            createPopUp(actions, e).showInBestPosition(e)
        }
    }

    abstract fun createAction(item: T): AnAction

    private fun ListPopup.showInBestPosition(e: AnActionEvent) {
        if (e.isFromGutterIcon()) {
            val dataContext = e.dataContext
            val popupLocation = ActionUtils.getPopupPositionForEditorGutter(dataContext)
            show(popupLocation)
        } else {
            showInBestPositionFor(e.dataContext)
        }
    }

    private fun execute(action: AnAction, e: AnActionEvent) {
        // Passing true runs the action at once, reusing the event's input event, context component
        // and place.
        ActionManager.getInstance().tryToExecute(action, e.inputEvent, e.dataContext.getData(PlatformDataKeys.CONTEXT_COMPONENT), e.place, true)
    }

    private fun createPopUp(actions: List<AnAction>, e: AnActionEvent): ListPopup = JBPopupFactory.getInstance().createActionGroupPopup(
        title,
        DefaultActionGroup(actions),
        e.dataContext,
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        true,
        null,
        10,
        null,
        e.place
    )
}
