/*
 * Editor-header action that delegates to the action registered as CreateInitSchemaAction. It is
 * shown and enabled only when both visibility checks on the event pass, and its update does not
 * call the superclass.
 */
package com.telsaria.ampjpb.enp

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent

class GenerateInitDdlSchemaAction : EditorHeaderDelegateAction(
    "com.telsaria.ampjpb.action.CreateInitSchemaAction",
    LiquibaseResourceBundle.message("generate.init.ddl.schema"),
    JpaIcons.Liquibase.InitLiquibaseChangelog
) {
    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(e.isVisibleUltimateSqlAction() && e.isComponentVisibilityAcceptable())
    }
}
