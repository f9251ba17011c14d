/*
 * Builds a DbPropertiesEditor with one template per supported database type and fills it from the
 * given properties.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.action.creation.ds.DbParamsField
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.intellij.openapi.project.Project

class DbPropertiesEditorFactory(
        private val project: Project,
        private val supportedDbTypes: Iterable<DbType>,
) {

    fun create(dbProperties: DbProperties, showCreateDbConnection: Boolean): DbPropertiesEditor {
        return DbPropertiesEditor(
                supportedDbTypes.distinct().map { dbType ->
                    createTemplate(dbType)
                },
                DefaultTestConnectionHandler(project),
                DbParamsField(project),
                showCreateDbConnection
        ).also {
            // init runs right after construction, so the editor starts showing the given
            // properties.
            it.init(dbProperties)
        }
    }

    private fun createTemplate(dbType: DbType) : DbTemplateBase {
        // Listed types get dedicated templates; any OracleType instance matches the is check, and
        // every other type falls back to the generic DbTemplateBase.
        return when (dbType) {
            DbType.MSSQL -> MsSqlTemplate(project)
            DbType.MSSQL_JTDS -> MsSqlJtdsTemplate(project)
            is OracleType -> OracleTemplate(dbType, project)
            DbType.HSQL -> HsqlTemplate.Server(project)
            DbType.HSQL_FILE -> HsqlTemplate.File(project)
            DbType.HSQL_INMEMORY -> HsqlTemplate.InMemory(project)
            DbType.H2 -> H2Template(project)
            DbType.UNKNOWN -> UnknownDbTemplate(project)
            else -> DbTemplateBase(dbType, project)
        }
    }
}
