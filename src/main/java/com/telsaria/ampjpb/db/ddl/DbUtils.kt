/*
 * Database helpers for the DDL code: one checks whether the IDE's database plug-in is active, and
 * one opens a JDBC connection from a project's DbProperties. openConnection first asks
 * DbDriversManager to load the named driver, so DriverManager can find it when the URL is
 * resolved.
 */
package com.telsaria.ampjpb.db.ddl

import com.telsaria.ampjpb.dbdrivers.DbDriversManager
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException

object DbUtils {
    private const val DATABASE_PLUGIN_ID = "com.intellij.database"

    /** Where native libraries of JDBC drivers (e.g. the SQL Server authentication library) are unpacked. */
    @JvmField
    val NATIVE_LIBS_ROOT: File = File(PathManager.getSystemPath(), "jdbc-native-libs")

    /** Whether the IDE's own database tools are installed and enabled. */
    @JvmStatic
    fun isDatabasePluginEnabled(): Boolean {
        val id = PluginId.getId(DATABASE_PLUGIN_ID)
        // Both checks are needed, since a plug-in can be installed yet disabled.
        return PluginManagerCore.isPluginInstalled(id) && !PluginManagerCore.isDisabled(id)
    }

    /** Opens a connection with the properties' URL and credentials, through the project's driver for them. */
    @JvmStatic
    @Throws(SQLException::class, ClassNotFoundException::class)
    fun openConnection(project: Project, dbProperties: DbProperties): Connection {
        // With no driver set nothing is loaded, and DriverManager throws SQLException unless an
        // already registered driver accepts the URL.
        dbProperties.driver?.let { DbDriversManager.getInstance(project).loadDriver(project, it) }
        return DriverManager.getConnection(dbProperties.url, dbProperties.user, dbProperties.password)
    }
}
