/*
 * Helpers that run database migration configuration and then sync a Liquibase init script against
 * a data source.
 */
package com.telsaria.ampsbb.facet.dbmigration.liquibase

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampsbb.facet.dbmigration.DbMigrationConfigurer
import com.telsaria.ampsbb.facet.dbmigration.LiquibaseSyncUseCase
import com.telsaria.ampsbb.structure.configuration.jpa.DbMigrationModel
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

object DbMigrationUtils {

    /**
     * An explicit propertySource takes precedence over model.propertySource. Init script
     * generation is always requested.
     */
    fun configureDbMigration(
        model: DbMigrationModel,
        hModule: HModule,
        propertySource: PropertySource? = null
    ) {
        DbMigrationConfigurer(
            model,
            hModule,
            propertySource ?: model.propertySource,
            isGenerateInitScript = true
        ).configure()
    }

    /**
     * The sync runs only for a Liquibase model with at least one script, a data source and the
     * Liquibase library present. Otherwise the method returns quietly.
     */
    fun syncLiquibaseInitScript(project: Project, initScripts: List<PsiFile>, model: DbMigrationModel) {
        if (initScripts.isNotEmpty() && model is DbMigrationModel.Liquibase) {
            val dataSourceStore = model.initScriptModel?.dataSource
            if (dataSourceStore != null) {
                val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
                if (!liquibaseCommandManager.hasLiquibaseLibrary()) {
                    return
                }
                val firstScriptFile = initScripts.first()
                // Only the first script is synced, and smartInvokeLater defers the sync until
                // indexing is finished.
                DumbService.getInstance(project).smartInvokeLater {
                    LiquibaseSyncUseCase(project, firstScriptFile, dataSourceStore).launch()
                }
            }
        }
    }
}
