/*
 * Registers the URL search action at most once per activity instance when a project opens. It does
 * nothing when HProjectUtils reports an ultimate subscription or an action with the same id is
 * already registered. Otherwise it creates the action, adds it to the Go To menu after GotoLine
 * and registers it under the plugin id, then binds Ctrl+Shift+Backslash in the default keymap and
 * on the action's wrapper.
 */
package com.telsaria.ampsbb.searcheverywhere

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.searcheverywhere.UrlSearchEverywhereAction.Companion.ID
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.util.concurrent.atomic.AtomicBoolean

class UrlSearchEverywhereActionRegistrationStartupActivity : ProjectActivity {

    /**
     * getAndSet lets only the first execute call on this instance continue, even when calls run
     * concurrently.
     */
    private val wasStarted = AtomicBoolean(false)

    override suspend fun execute(project: Project) {
        if (wasStarted.getAndSet(true)) {
            return
        }

        if (HProjectUtils.hasUltimateSubscription()) {
            return
        }

        // Checking by id prevents registering the action a second time when one already exists
        // under this id.
        val existAction = ActionManager.getInstance().getAction(ID)
        if (existAction != null) {
            // Action is already registered
            return
        }

        val action = UrlSearchEverywhereAction()

        // The action is registered with ActionManager before any shortcut refers to its id.
        registerAction(action)
        registerShortcutSet(action)
    }

    private fun registerAction(action: AnAction) {
        // The safe cast skips menu placement when GoToMenu is missing or not a DefaultActionGroup,
        // but registration below still happens.
        val actionManager = ActionManager.getInstance()

        (actionManager.getAction("GoToMenu") as? DefaultActionGroup)
                ?.add(action, Constraints(Anchor.AFTER, "GotoLine"))

        // findId may yield null, and that value is passed to registerAction as is.
        val pluginId = PluginId.findId("com.telsaria.amplicode")
        actionManager.registerAction(ID, action, pluginId)
    }

    private fun registerShortcutSet(action: AnAction) {
        val shortcutSet = CustomShortcutSet.fromString("control shift BACK_SLASH")
        // The string describes one keystroke, so index 0 is the only shortcut in the set.
        val shortcut = shortcutSet.shortcuts.get(0)

        // The dollar sign is escaped so Kotlin does not treat it as a template, and a missing
        // keymap skips the binding.
        KeymapManager.getInstance().getKeymap("\$default")
                ?.addShortcut(ID, shortcut)

        // Also registers the same shortcut set on the wrapped action, with no component given.
        ActionUtil.wrap(action).registerCustomShortcutSet(shortcutSet, null)
    }

}
