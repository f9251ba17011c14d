/*
 * Declares the extension point through which each file format writes data-source settings, plus
 * the property keys and helpers its implementations share. extensionForFile returns the first
 * registered extension whose canHandle accepts the file, or null when none does.
 * propertiesFromDialog builds the settings in a fixed order: url, username, password, driver,
 * ddl-auto, show-sql, format-sql. Implementations rely on this order because the first entry
 * anchors where new entries are inserted.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampjpb.action.creation.ds.CreateSpringDataSourceDialog.SpringDataSourceInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class SpringDataSourceServiceEP {
    companion object {
        val EP_NAME = ExtensionPointName.create<SpringDataSourceServiceEP>(
            "com.telsaria.ampjpb.springDataSourceService")

        fun extensionForFile(file: PsiFile): SpringDataSourceServiceEP? {
            return EP_NAME.extensionList.firstOrNull { it.canHandle(file) }
        }

        const val URL_PROP = "spring.datasource.url"
        const val USERNAME_PROP = "spring.datasource.username"
        const val PASSWORD_PROP = "spring.datasource.password"
        const val DRIVER_PROP = "spring.datasource.driverClassName"
        const val DATABASE_PROP = "spring.jpa.database"
        const val DATABASE_PLATFORM_PROP = "spring.jpa.database-platform"
        const val SHOW_SQL_PROP = "spring.jpa.show-sql"
        const val FORMAT_SQL_PROP = "spring.jpa.properties.hibernate.format_sql"
        const val DDL_AUTO = "spring.jpa.hibernate.ddl-auto"
    }

    abstract fun canHandle(file: PsiFile): Boolean

    abstract fun addProperties(file: PsiFile, project: Project, info: SpringDataSourceInfo)

    abstract fun findPropertiesByInfo(file: PsiFile, info: SpringDataSourceInfo): LinkedHashMap<String, String>

    /**
     * Values are compared as text, so this matches ddl-auto "null" and show-sql or format-sql
     * "false"; callers skip writing these settings.
     */
    protected fun isPropertyWithDefaultValue(key: String, value: String): Boolean {
        return (key == DDL_AUTO && value == "null"
                || key == SHOW_SQL_PROP && value == "false"
                || key == FORMAT_SQL_PROP && value == "false")
    }

    protected fun propertiesFromDialog(info: SpringDataSourceInfo): LinkedHashMap<String, String> {
        val result = linkedMapOf<String, String>()
        val dbProperties = info.dbProperties
        result[URL_PROP] = dbProperties.url.toString()
        result[USERNAME_PROP] = dbProperties.user
        result[PASSWORD_PROP] = dbProperties.password
        result[DRIVER_PROP] = dbProperties.driver
        // These three values are stored as their toString text, which is what
        // isPropertyWithDefaultValue compares against.
        result[DDL_AUTO] = info.ddlAuto.toString()
        result[SHOW_SQL_PROP] = info.showSql.toString()
        result[FORMAT_SQL_PROP] = info.formatSql.toString()

        return result
    }

}
