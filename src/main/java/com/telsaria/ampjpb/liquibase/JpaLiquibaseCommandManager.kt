/*
 * Project-level Liquibase command manager that resolves HSQLDB file paths, loads JDBC drivers for
 * real connection properties and picks the class loader for a driver. Driver loading and
 * class-loader choice both go through DbDriversManager.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.dbdrivers.DbDriversManager
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.HsqlFileDbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties
import com.telsaria.ampjpb.model.dbprop.UnknownDbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

import java.nio.file.Path
import java.nio.file.Paths

class JpaLiquibaseCommandManager(project: Project) : LiquibaseCommandManager(project) {
    override fun getHsqlDbAbsolutePath(hsqlFileDbProperties: HsqlFileDbProperties, module: Module): Path {
        // The path is host and database name, each trimmed and joined by a slash. A leading "~/"
        // or "~\" becomes the user home, so host "~/data" with name "app" gives "<home>/data/app".
        val hsqlFilePath = "${hsqlFileDbProperties.host!!.trim()}/${hsqlFileDbProperties.databaseName.trim()}"
            .let {
                if (it.startsWith("~/") || it.startsWith("~\\")) {
                    "${System.getProperty("user.home")}/${it.substring(2)}"
                } else {
                    it
                }
            }
        return Paths.get(hsqlFilePath).let {
            // A path that is still relative after home expansion throws IllegalStateException
            // naming the URL.
            if (it.isAbsolute) {
                it
            } else {
                throw IllegalStateException(
                    LiquibaseResourceBundle.message("hsqldb.file.path.not.absolute", hsqlFileDbProperties.url ?: "null")
                )
            }
        }
    }

    @Throws(ClassNotFoundException::class)
    override fun loadDbPropertiesDriver(dbProperties: DbProperties): String? {
        // Mock, unknown and offline properties return null without loading anything. For all other
        // properties the driver is loaded into the project first, then its class name is returned.
        if (dbProperties !is MockDbProperties && dbProperties !is UnknownDbProperties && dbProperties !is OfflineDbProperties) {
            val driversManager = DbDriversManager.getInstance(project)

            driversManager.loadDriver(project, dbProperties.driver)
            return dbProperties.driver
        }
        return null
    }

    override fun createClassLoader(driverClass: String?): ClassLoader {
        val driversManager = DbDriversManager.getInstance(project)
        // The wrapped, complete class loader is used only when a driver class is given and the
        // manager reports it needs wrapping. A null driver class falls back to the superclass
        // loader.
        return if (driverClass != null && driversManager.isDriverNeedToWrap(driverClass)) {
            driversManager.getCompleteClassLoader(project, driverClass)
        } else {
            super.createClassLoader(driverClass)
        }
    }
}
