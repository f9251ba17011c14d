/*
 * Holds the Flyway migration settings: the location, file-name prefix and separator, baseline
 * options, and an optional root, directory and property source.
 */
package com.telsaria.ampsbb.facet.dbmigration.flyway

import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

data class FlywayConfigurationModel(
        val location: String,
        val prefix: String,
        val separator: String,
        var baselineOnMigrate: Boolean,
        val baselineVersion: String,
        val selectedRoot: VirtualFile? = null,
        var directory: PsiDirectory? = null,
        val propertySource: PropertySource? = null
) {
    companion object {
        /**
         * Location db/migration, prefix V, separator __, baseline off, version 0, and no root,
         * directory or source.
         */
        fun default() = FlywayConfigurationModel("db/migration", "V", "__", false, "0")
    }
}
