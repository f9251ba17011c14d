/*
 * Helpers for the editor inlay action popup, switched on and off by a registry flag. Candidate
 * actions come from the generate group, kept by class-name prefix and then by whether they are
 * enabled and visible for the popup place built from ACTION_PLACE. The popup lists them plus an
 * entry that turns the flag off. Whitespace checks tell whether an offset stands on its own line,
 * and usage events record the place and type of each use.
 */
package com.telsaria.ampsbb.intention.inlay

import com.telsaria.ampintellij.ui.action
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.createNotEmptyActionGroupPopup
import com.telsaria.ampintellij.util.getChildrenRecursive
import com.telsaria.ampintellij.util.notEquals
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.popup.PopupFactoryImpl

object InlayUtils {

    /**
     * Read and written only through getEnableRegistry; the popup's disable entry sets it to false.
     */
    private const val ENABLE_REGISTRY = "amplicode.registry.key.inlay.action.enable"
    /**
     * Serves as the popup's place and, through getPopupPlace, as the place filterSuitable checks
     * against.
     */
    private const val ACTION_PLACE = "AmplicodeInlayActions"

    fun getEnableRegistry(): RegistryValue {
        return Registry.get(ENABLE_REGISTRY)
    }

    fun sendEvent(project: Project, eventPlace: EventPlace, type: String): Event? {
        return Event.register(AmplicodeStatisticsEvents.AMPLICODE_INLAY_ACTION, project, "place" to eventPlace.placeName, "type" to type)
    }

    fun isSuitableEditor(editor: Editor): Boolean {
        return editor.editorKind == EditorKind.MAIN_EDITOR
    }

    fun ActionManager.getAllTelsariaGenerateActions(): List<AnAction> {
        // Yields an empty list when GenerateGroup is missing or is not a DefaultActionGroup.
        return (getAction("GenerateGroup") as? DefaultActionGroup)
            ?.getChildrenRecursive(1)
            ?.filter { it.javaClass.name.startsWith("com.telsaria.") }
            ?: emptyList()
    }

    // True if the whitespace run directly before the offset contains a line break
    fun CharSequence.hasNewLineBeforeOffset(offset: Int): Boolean {
        // Walks back from offset - 1 and stops at the first non-whitespace character: for "x\n  y"
        // at offset 4 it sees ' ', ' ', '\n' and returns true, while offset 0 gives an empty run
        // and false.
        return (0 until offset).reversed()
            .map { i -> this[i] }
            .takeWhile { it.isWhitespace() }
            .any { it == '\n' }
    }

    // True if the whitespace run starting at the offset contains a line break
    fun CharSequence.hasNewLineAfterOffset(offset: Int): Boolean {
        // An offset equal to length gives an empty range, so the result is false.
        return (offset until length)
            .map { i -> this[i] }
            .takeWhile { it.isWhitespace() }
            .any { it == '\n' }
    }

    fun CharSequence.isBetweenNewLines(offset: Int): Boolean {
        return hasNewLineBeforeOffset(offset) && hasNewLineAfterOffset(offset)
    }

    fun createMenuPopup(
        project: Project,
        editor: Editor,
        baseActions: Collection<AnAction>,
        eventPlace: EventPlace,
        onDisable: () -> Unit = {},
    ): PopupFactoryImpl.ActionGroupPopup? {
        // With no base actions the caller gets null and no popup.
        if (baseActions.isEmpty()) {
            return null
        }
        val disableAction = action(AllIcons.Actions.Cancel, SpringBundle.message("inlay.action.popup.title")) {
            // The flag is cleared before the event is sent and before the caller's onDisable
            // callback runs.
            getEnableRegistry().setValue(false)
            sendEvent(project, eventPlace, "disable")
            onDisable()
        }
        val dataContext = EditorUtils.getDataContext(editor)
        val actions = DefaultActionGroup(baseActions + disableAction)
        // The disable action alone does not count as popup content
        val popup = JBPopupFactory.getInstance()
            .createNotEmptyActionGroupPopup(actions, dataContext, "Generate", ACTION_PLACE, disableAction::notEquals)
        return popup
    }

    fun List<AnAction>.filterSuitable(dataContext: DataContext): List<AnAction> {
        return this.filter { with(ActionUtils) { it.isEnabledAndVisibleFor(ActionPlaces.getPopupPlace(ACTION_PLACE), dataContext) } }
    }
}
