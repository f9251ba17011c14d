/*
 * Groups the HSQL server, file and in-memory variants under one abstract template, each passing
 * its own DbType to DbTemplateBase. All three turn off isUserEnabled and isPassEnabled. File and
 * InMemory also mark themselves non-remote and set a default database name.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

abstract class HsqlTemplate(dbType: DbType, project: Project) : DbTemplateBase(dbType, project) {

    /**
     * Server keeps the base defaults for isRemote and the database name.
     */
    class Server(project: Project) : HsqlTemplate(DbType.HSQL, project)

    class File(project: Project) : HsqlTemplate(DbType.HSQL_FILE, project) {
        override fun configureDefaultDbProperties(dbProperties: DbProperties) {
            // The name is a path under .hsql keyed by the project, so a project named demo gets
            // .hsql/demo.
            dbProperties.setDatabaseName(".hsql/${project.name}")
        }

        override val isRemote = false
    }

    class InMemory(project: Project) : HsqlTemplate(DbType.HSQL_INMEMORY, project) {
        override val isRemote = false

        override fun configureDefaultDbProperties(dbProperties: DbProperties) {
            dbProperties.setDatabaseName("testdb")
        }

    }

    override val isUserEnabled = false

    override val isPassEnabled = false

}
