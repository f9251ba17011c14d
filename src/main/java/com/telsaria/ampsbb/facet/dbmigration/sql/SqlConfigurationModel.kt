/*
 * Holds the settings for SQL-based migration: a Hibernate ddl-auto mode, a location, and an
 * optional root, directory and property source. default uses validate and "db", and directory is
 * the only mutable field.
 */
package com.telsaria.ampsbb.facet.dbmigration.sql

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.structure.configuration.jpa.HibernateDDLAuto
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

data class SqlConfigurationModel(
    val ddlAuto: HibernateDDLAuto,
    val location: String,
    val selectedRoot: VirtualFile? = null,
    var directory: PsiDirectory? = null,
    val propertySource: PropertySource? = null
) {
    companion object {
        fun default() = SqlConfigurationModel(HibernateDDLAuto.validate, "db")
    }
}
