/*
 * Mutable holder for JPA and Hibernate settings. Every property has a default, so an instance can
 * be built with no arguments and then filled in field by field.
 */
package com.telsaria.ampsbb.palette.persistence.jpa

import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.facet.jpa.jpa.JpaDatabase
import com.telsaria.ampsbb.jpa.hibernate.AutoDdlType

/**
 * Every property is a var, so callers change one instance in place and the defaults above apply to
 * anything they leave untouched.
 */
class JpaSettingsModel(
    var databasePlatform: JpaDatabase = JpaDatabase.DEFAULT,
    var deferDatasourceInitialization: Boolean = false,
    var generateDdl: Boolean = false,
    var mappingResources: String = "",
    var openInView: Boolean = true,
    var showSql: Boolean = false,
    var formatSql: Boolean = false,
    var bootstrapMode: JpaBootstrapMode = JpaBootstrapMode.DEFAULT,
    var repositoriesEnabled: Boolean = true,
    var useNewIdGeneratorMappings: Boolean = true,
    var ddlAuto: AutoDdlType = AutoDdlType.NONE,
    var implicitStrategy: String = "",
    var physicalStrategy: String = ""
)
