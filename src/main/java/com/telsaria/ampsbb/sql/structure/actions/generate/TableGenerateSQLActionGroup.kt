/*
 * Groups the SQL-generation actions under a localized label with no icon.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.sql.msg.SQLBundle.message
import com.telsaria.ampsbb.sql.structure.TableSection
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class TableGenerateSQLActionGroup : DefaultActionGroup(
    message("generateSql.group.text"),
    message("generateSql.group.description"),
    null
) {

    /**
     * The group is visible only for `TableSection` nodes, matching its member actions. The check
     * runs on the background update thread.
     */
    override fun update(e: AnActionEvent) = with(e.presentation) {
        isEnabledAndVisible = e.node() is TableSection
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
