/*
 * Builds an editor header panel with two horizontal toolbars: the caller's action group fills the
 * center, and a fixed group of three SQL actions looked up by id sits on the right.
 * initActionGroup must be called to populate the panel. Both toolbars target this panel, so their
 * actions take their data context from it.
 */
package com.telsaria.ampjpb.enp

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel

private const val EDITOR_MORE_TOOLBAR_PLACE = "EditorMoreToolbar"

class JpbEditorHeaderComponent : BorderLayoutPanel() {

    fun initActionGroup(leftActionGroup: ActionGroup) {
        addToCenter(createLeftToolbar(leftActionGroup).component)
        addToRight(createRightToolbar().component)
    }

    private fun createLeftToolbar(actionGroup: ActionGroup): ActionToolbar {
        return createToolbar("EditorToolbar", actionGroup).apply {
            targetComponent = this@JpbEditorHeaderComponent
            component.apply {
                border = JBUI.Borders.empty(1, 2)
                isOpaque = false
            }
        }
    }

    private fun createRightToolbar(): ActionToolbar {
        val group = DefaultActionGroup()
        group.apply {
            // Actions are added in this order, which is also their left-to-right order in the
            // toolbar.
            addAction(this, "com.telsaria.ampsbb.sql.query.actions.ExecuteAllStatementsAction")
            addAction(this, "com.telsaria.ampsbb.sql.query.actions.OpenSqlInDBeaverAction")
            addAction(this, "com.telsaria.ampsbb.sql.query.actions.SelectDbConnectionComboBoxAction")
        }
        return createToolbar(EDITOR_MORE_TOOLBAR_PLACE, group).apply {
            targetComponent = this@JpbEditorHeaderComponent
            // NOWRAP keeps the right toolbar on one row instead of wrapping its three actions when
            // space is short.
            layoutStrategy = ToolbarLayoutStrategy.NOWRAP_STRATEGY
            component.apply {
                border = JBUI.Borders.empty()
                isOpaque = false
            }
        }
    }

    /**
     * The true argument makes the toolbar horizontal.
     */
    private fun createToolbar(place: String, actionGroup: ActionGroup): ActionToolbar =
        ActionManager.getInstance().createActionToolbar(place, actionGroup, true)

    private fun addAction(group: DefaultActionGroup, actionId: String) {
        group.add(ActionManager.getInstance().getAction(actionId))
    }
}
