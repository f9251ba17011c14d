/*
 * Holds the JPA property choices a wizard collects, with a default for every field so an instance
 * can be built with no arguments.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.facet.jpa.jpa.JpaDatabase

/**
 * Only the four var flags can be changed in place; every other field changes only through copy().
 */
data class JpaConfigurationModel(
    val database: JpaDatabase = JpaDatabase.DEFAULT,
    val databasePlatform: String = "",
    var deferDatasourceInitialization: Boolean = false,
    val generateDdl: Boolean = false,
    val mappingResources: String = "",
    var openInView: Boolean = true,
    var showSql: Boolean = false,
    var formatSql: Boolean = false,
    val repositoriesBootstrapMode: JpaBootstrapMode = JpaBootstrapMode.DEFAULT,
    val repositoriesEnabled: Boolean = true
)
