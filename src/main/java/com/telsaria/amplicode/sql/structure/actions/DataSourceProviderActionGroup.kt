/*
 * A group that is shown and enabled only when HProjectUtils reports an Ultimate subscription and
 * the event's node is a data source section backed by a CustomDataStore. Its title and icon come
 * from SQLBundle and Icons.
 */
package com.telsaria.amplicode.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.amplicode.sql.Icons
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class DataSourceProviderActionGroup : DefaultActionGroup(SQLBundle.message("show.structure.from"), null, Icons.changeDataSource) {

    override fun getActionUpdateThread(): ActionUpdateThread {
        // BGT runs update on a background thread, so update must not touch Swing components.
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        // Without the subscription, the group is hidden whatever node is selected.
        if (!HProjectUtils.hasUltimateSubscription()) {
            presentation.isEnabledAndVisible = false
            return
        }
        // A null or different node fails the is check, so the group is hidden.
        presentation.isEnabledAndVisible = e.node().let {
            it is DataSourceSection && it.dataStore is CustomDataStore
        }
    }
}
