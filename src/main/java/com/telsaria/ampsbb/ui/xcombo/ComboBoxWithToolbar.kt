/*
 * Gives a combo box an embedded action toolbar that holds an add action and an optional edit
 * action. A subclass calls init, which collects createActions, wraps them in a horizontal toolbar
 * and installs that toolbar as the combo's extension. The two inner action bases bind Shift+Enter
 * on the combo itself, so the actions can be triggered from the keyboard while it is focused.
 */
package com.telsaria.ampsbb.ui.xcombo

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.NlsActions
import com.intellij.ui.SimpleTextAttributes
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.KeyStroke

abstract class ComboBoxWithToolbar<T> : ExtendableComboBox<T>() {

    companion object {
        /**
         * Both action bases use this same instance, so the add and edit actions are bound to one
         * key combination on this combo.
         */
        private val SHIFT_ENTER_SHORTCUT = CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK))
        /**
         * Plain style in green, which subclasses use to mark items that do not exist yet.
         */
        val NEW_ITEM_ATTRIBUTES = SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.GREEN)
    }

    fun init() {
        val toolbar = ActionManager.getInstance().createActionToolbar(
            "XPlusComboToolbar", DefaultActionGroup(createActions()), true
        ) as ActionToolbarImpl
        toolbar.isOpaque = false
        toolbar.setReservePlaceAutoPopupIcon(false)
        // Makes the toolbar's actions take their data context from this combo rather than from
        // whichever component has focus.
        toolbar.targetComponent = this
        setExtension(toolbar)
    }

    protected fun createActions(): List<AnAction> {
        val list = mutableListOf<AnAction>()
        list += createAddAction()
        // The add action always comes first, and the edit action is appended only when a subclass
        // returns one.
        createEditAction()?.let{ list+=it}
        return list
    }

    protected abstract fun createAddAction(): AnAction

    protected open fun createEditAction(): AnAction? {
        return null
    }

    abstract inner class MyPlusAction(
        @NlsActions.ActionText text: String = SpringBundle.message("create.action.text"),
        @NlsActions.ActionDescription description: String? = null,
        icon: Icon = AllIcons.General.Add
    ) : DumbAwareAction(
        text, description, icon
    ) {
        init {
            registerCustomShortcutSet(SHIFT_ENTER_SHORTCUT, this@ComboBoxWithToolbar)
        }
    }

    protected abstract inner class MyEditAction : DumbAwareAction("Edit...", null, AllIcons.General.Inline_edit) {
        init {
            registerCustomShortcutSet(SHIFT_ENTER_SHORTCUT, this@ComboBoxWithToolbar)
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.EDT
        }
    }
}
