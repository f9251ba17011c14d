package com.telsaria.ampsbb.ui.xcombo

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleColoredComponent
import java.awt.event.InputEvent
import java.awt.event.ItemEvent
import java.awt.event.KeyEvent
import javax.swing.JList
import javax.swing.KeyStroke

/**
 * A combo box with a toolbar that provides two actions:
 *  * "create new" that inserts a newly created item (of type [New]) before all the "regular" items.
 *  * "edit" that edits the previously created new item.
 *
 *
 * The [Regular] type represents the "regular" items, use [addRegularItems] and [setItems] to control them.
 */
abstract class XPlusComboBox<New, Regular> : ExtendableComboBox<ComboItem<New, Regular>>() {

    /**
     * Both actions share Shift+Enter; their update methods make them mutually exclusive (plus only
     * when the selection is not a New item, edit only when it is), so one keystroke triggers
     * whichever is visible.
     */
    private val actionsShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK)

    @NlsContexts.Button
    private val plusActionCaption: String = "Create New..."

    @NlsContexts.Button
    private val editActionCaption: String = "Edit..."


    /**
     * Initialization method. Must be called by inheritors before the combobox can be fully used.
     */
    protected fun init() {
        val toolbar = initToolbar()

        // Items are ComboItem wrappers, so rendering is delegated by variant to the two abstract
        // customize methods.
        renderer = object : ColoredListCellRenderer<ComboItem<New, Regular>>() {

            protected override fun customizeCellRenderer(
                list: JList<out ComboItem<New, Regular>>,
                value: ComboItem<New, Regular>?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                // The popup can render a null value for an empty selection; nothing is drawn then.
                if (value == null) return

                when (value) {
                    is ComboItem.New -> customizeNewItemRenderer(value.value, this)
                    is ComboItem.Regular -> customizeRegularItemRenderer(value.value, this)
                }
            }
        }

        //need to update the toolbar with the new selected item
        addItemListener {
            // Only SELECTED matters: each selection change fires DESELECTED then SELECTED, and
            // refreshing once is enough to re-run both update methods.
            if (it.stateChange == ItemEvent.SELECTED) {
                toolbar.updateActionsImmediately()
            }
        }
    }

    private fun initToolbar(): ActionToolbarImpl {

        val myAction: MyPlusAction = MyPlusAction().apply {
            registerCustomShortcutSet(CustomShortcutSet(actionsShortcut), this@XPlusComboBox, null)
        }

        val myEditAction = MyEditAction().apply {
            registerCustomShortcutSet(CustomShortcutSet(actionsShortcut), this@XPlusComboBox, null)
        }

        val toolbar = ActionManager.getInstance().createActionToolbar(
            "XPlusComboToolbar", DefaultActionGroup(myAction, myEditAction), true
        ) as ActionToolbarImpl
        // Transparent and without the auto-popup reserve so the toolbar sits inside the combo box
        // without extra width.
        toolbar.isOpaque = false
        toolbar.setReservePlaceAutoPopupIcon(false)
        // Actions take their context from the combo box, so the shortcuts registered on it reach
        // them.
        toolbar.targetComponent = this

        setExtension(toolbar)
        return toolbar
    }

    /**
     * When false, both actions are hidden and disabled regardless of the selection.
     */
    var isToolbarEnabled: Boolean = true

    fun addRegularItems(iterable: Iterable<Regular>) {
        iterable.map { ComboItem.Regular(it) }.forEach { addItem(it) }
    }

    /**
     * Sets the items of this combobox
     * @param iterable new items, replacing all the current ones
     */
    fun setItems(iterable: Iterable<ComboItem<New, Regular>>) {
        // Replaces everything, including any created New item.
        removeAllItems()
        iterable.forEach { addItem(it) }
    }

    /**
     * Should customize the renderer based on the current item in the popup list [item]
     */
    abstract fun customizeNewItemRenderer(item: New, renderer: SimpleColoredComponent)

    /**
     * Should customize the renderer based on the current item in the popup list [item]
     */
    abstract fun customizeRegularItemRenderer(item: Regular, renderer: SimpleColoredComponent)

    /**
     * Invoked on "new" action.
     * Should pop up an input dialog and return the entered item.
     * @return the new entered item, or null in case of invalid input / cancel.
     */
    abstract fun createNewItem(): New?

    /**
     * Invoked on "edit" action.
     * Shows an input dialog with the previous [item]'s data and enables to update it.
     * @return the new item, or null in case of invalid input.
     */
    abstract fun editNewItem(item: New): New?

    private fun setNewItem(newItem: New?) {
        (0 until itemCount).map { getItemAt(it) }
            .filterIsInstance<ComboItem.New<*>>()
            .forEach { removeItem(it) }
        // There is at most one New item: every existing one is removed above before the
        // replacement goes to index 0.
        if (newItem != null) {
            insertItemAt(ComboItem.New(newItem), 0)
        }
        // Selects the first item, which is the new one when given; when null, selection moves to
        // the first regular item, and an empty list is left unselected.
        if (itemCount > 0) {
            selectedIndex = 0
        }
    }

    private inner class MyPlusAction :
        DumbAwareAction(plusActionCaption, null, AllIcons.General.Add) {
        override fun getActionUpdateThread() = ActionUpdateThread.EDT
        override fun update(e: AnActionEvent) {
            if (!isToolbarEnabled) {
                e.presentation.isEnabledAndVisible = false
                return
            }
            val presentation = e.presentation
            val selectedItem = selectedItemTyped
            // Create is offered while nothing or a regular item is selected, so a second New item
            // cannot be created while one is selected.
            val visible = when (selectedItem) {
                null -> true
                else -> when (selectedItem) {
                    is ComboItem.New -> false
                    is ComboItem.Regular -> true
                }
            }
            presentation.isEnabledAndVisible = visible

            super.update(e)
        }

        override fun actionPerformed(e: AnActionEvent) {
            // A null result means cancel or invalid input and leaves the items untouched.
            val newItem = createNewItem() ?: return
            setNewItem(newItem)
        }
    }

    private inner class MyEditAction :
        DumbAwareAction(editActionCaption, null, AllIcons.General.Inline_edit) {
        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.EDT
        }

        override fun update(e: AnActionEvent) {
            if (!isToolbarEnabled) {
                e.presentation.isEnabledAndVisible = false
                return
            }
            e.presentation
                .isEnabledAndVisible = when (val selectedItem = selectedItemTyped) {
                is ComboItem.New -> true
                else -> false
            }
            super.update(e)
        }

        override fun actionPerformed(e: AnActionEvent) {
            // Edit applies only to a selected New item; anything else is ignored.
            val oldItem = selectedItemTyped ?: return
            if (oldItem !is ComboItem.New<*>) return

            @Suppress("UNCHECKED_CAST")
            val value = oldItem.value as New
            val newItem = editNewItem(value)
            if (newItem != null) {
                // Identity check: if editNewItem returns the same instance, the list is not
                // rebuilt, keeping the selection as is.
                if (newItem !== oldItem) {
                    setNewItem(newItem)
                }
            }
        }

    }
}
