/*
 * Shows a non-resizable dialog that explains how to turn on editor mode. Its HTML text is filled
 * in with the user's current Generate and intentions shortcuts. Pressing OK closes the dialog and
 * switches the shared tool window state to "ProJpaState". An extra button lets the user bind a
 * keyboard shortcut to ShowInspectorPopup. A link either opens the designers settings page,
 * closing the dialog as cancelled so no state switch happens, or opens in the browser.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.ui.settings.JpaDesignersConfigurable
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.keymap.impl.ActionShortcutRestrictions
import com.intellij.openapi.keymap.impl.ui.KeymapPanel
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import java.awt.Component
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.border.EmptyBorder
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class EditorModeInfoDialog(project: Project) : HDialogWrapper(project) {

    init {
        title = MainResourceBundle.message("editorMode.enable")
        // init() builds the dialog and calls createCenterPanel and createActions, so the title is
        // set before it.
        init()
        isResizable = false
    }

    override fun createCenterPanel(): JComponent {

        val pane = JEditorPane()
        pane.editorKit = HTMLEditorKitBuilder.simple()
        pane.isEditable = false
        pane.isOpaque = false
        pane.border = EmptyBorder(0, 0, 15, 0)
        // The getter below builds the text on each call, so the shortcut texts reflect the keymap
        // at the moment the dialog is created.
        pane.text = text
        // JBUI.size scales the 600 by 160 size to the screen's scale factor.
        pane.preferredSize = JBUI.size(600, 160)
        pane.addHyperlinkListener(MyHyperlinkAdapter())

        return pane
    }

    private val text: String
        get() {
            val intentionsShortcutText = KeymapUtil.getFirstKeyboardShortcutText(IdeActions.ACTION_SHOW_INTENTION_ACTIONS)
            val generateShortcutText = KeymapUtil.getFirstKeyboardShortcutText("Generate")
            val settingsCaption = if (SystemInfo.isMac) "Preferences" else "Settings"
            // The bundle placeholders are filled in order: the Generate shortcut, then the
            // intentions shortcut, then the settings menu name.
            val text = MainResourceBundle.message("toolWindow.infoDialog.text", generateShortcutText, intentionsShortcutText, settingsCaption)
            return "<html>$text</html>"
        }

    override fun createActions(): Array<Action> {
        val actions = super.createActions()
        // The shortcut button comes after the default buttons and gets the content pane as the
        // parent component for the shortcut dialog.
        return actions + AddShortcutAction(contentPane)
    }

    override fun doOKAction() {
        // The state switch runs only on OK, after the dialog has closed; cancel and the settings
        // link skip it.
        super.doOKAction()

        val instance = JpaToolWindowStateManager.getInstance()
        instance.switchState(project, "ProJpaState")
    }

    class AddShortcutAction(val component: Component) : AbstractAction(MainResourceBundle.message("addShortCut")) {

        override fun actionPerformed(e: ActionEvent?) {
            // Starts the keymap's add-shortcut flow for ShowInspectorPopup in the active keymap,
            // with that action's shortcut restrictions, anchored at the given component.
            KeymapPanel.addKeyboardShortcut(
                    "ShowInspectorPopup",
                    ActionShortcutRestrictions.getInstance().getForActionId("ShowInspectorPopup"),
                    KeymapManager.getInstance().activeKeymap,
                    component
            )
        }

    }

    inner class MyHyperlinkAdapter : HyperlinkListener {

        override fun hyperlinkUpdate(e: HyperlinkEvent) {
            // Only clicks count; hover enter and exit events are ignored.
            if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) return

            val description = e.description
            if ("#designer-settings" == description) {
                // The dialog closes before settings open, so the two are not stacked. The cancel
                // code means the OK path and its state switch are not taken.
                close(CANCEL_EXIT_CODE)
                ShowSettingsUtil
                        .getInstance()
                        .showSettingsDialog(project, JpaDesignersConfigurable.DISPLAY_NAME)
            } else {
                // Any other href is treated as an external address.
                BrowserUtil.browse(description)
            }
        }
    }

}
