/*
 * Variant of the configure action that is offered only when the project supports neither Liquibase
 * nor Flyway.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class ConfigureDbMigrationEmptyProjectAction : ConfigureDbMigrationAction() {

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = !e.project.isLiquibaseOrFlywaySupported()
    }

    private fun Project?.isLiquibaseOrFlywaySupported(): Boolean {
        // With no project the check returns false, so update makes the action visible.
        if (this == null) {
            return false
        }
        return LiquibaseHelper.getInstance(this).isLiquibaseSupported(this) ||
                FlywayHelper.isFlywaySupported(this)
    }
}
