/*
 * Defines the palette action group that offers SQL items for adding a DDL statement. It is shown
 * and enabled only when both visibility checks on the event pass.
 */
package com.telsaria.ampjpb.enp

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.intellij.openapi.actionSystem.AnActionEvent

class AddDdlChangeActionGroup : PaletteItemActionGroup(
    LiquibaseResourceBundle.message("add.ddl.statement"),
    JpaItemComponentsStore.SQL_ITEMS
) {

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.setEnabledAndVisible(e.isVisibleUltimateSqlAction() && e.isComponentVisibilityAcceptable())
    }
}
