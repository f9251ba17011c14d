/*
 * Settings used to create a Liquibase changelog. directory and propertySource are mutable so they
 * can be filled in after construction.
 */
package com.telsaria.ampsbb.facet.dbmigration.liquibase

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

data class LiquibaseConfigurationModel(
    val filename: String,
    val changeLogType: ChangeLogType,
    val changelogMasterDir: String,
    var isRunSyncInitScript: Boolean,
    val selectedRoot: VirtualFile? = null,
    var directory: PsiDirectory? = null,
    var propertySource: PropertySource? = null
) {

    companion object {
        /**
         * Defaults are an XML "db.changelog-master" file in "db/changelog" with the init script
         * sync turned off.
         */
        fun default(selectedRoot: VirtualFile? = null) =
            LiquibaseConfigurationModel(
                "db.changelog-master",
                ChangeLogType.XML,
                "db/changelog",
                false,
                selectedRoot
            )
    }
}
