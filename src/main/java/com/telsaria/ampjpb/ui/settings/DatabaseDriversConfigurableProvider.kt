package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampjpb.db.ddl.DbUtils
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider

class DatabaseDriversConfigurableProvider : ConfigurableProvider() {

    override fun createConfigurable(): Configurable = DatabaseDriversConfigurable()

    /**
     * Offered only while the database plugin is disabled, so the two never both manage drivers.
     */
    override fun canCreateConfigurable(): Boolean {
        // create this configurable only when the database plugin is disabled
        return !DbUtils.isDatabasePluginEnabled()
    }
}
