/*
 * Produces SQL for an existing database's schema. Liquibase writes a diff changelog between the
 * connected database and a mock database of the same type into a temporary XML file. That file is
 * loaded as PSI XML, and its root tag goes to LiquibaseSqlGenerator. All of this runs inside
 * runWithPluginClassLoader, and null is returned when the file does not parse as XML or has no
 * root tag.
 */
package com.telsaria.ampsbb.facet.dbmigration.sql

import com.telsaria.ampjpb.flyway.LiquibaseSqlGenerator
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlFile

@Service(Service.Level.PROJECT)
class InitialSchemaGenerator(private val project: Project) {
    /**
     * These services are fetched lazily on first use.
     */
    private val psiManager by lazy { PsiManager.getInstance(project) }
    private val liquibaseCommandManager by lazy { LiquibaseCommandManager.getInstance(project) }
    private val localFileSystem by lazy { LocalFileSystem.getInstance() }

    fun generateInitialSchemaSql(dbProperties: DbProperties): String? = runWithPluginClassLoader {
        // The name includes the current millis, and the final true asks for the file to be deleted
        // when the JVM exits.
        val liquibaseChangeLogTmpFile = FileUtil.createTempFile("liquibase-change-log-${System.currentTimeMillis()}", ".xml", true)
        val path = liquibaseChangeLogTmpFile.absolutePath
        val first = liquibaseCommandManager.createDatabase(dbProperties).first
        val type = dbProperties.type
        // use closes the connected database once the diff has been written.
        first.use {
            liquibaseCommandManager.generateDiffChangeLog(
                path,
                first,
                liquibaseCommandManager.createDatabase(MockDbProperties(mockDbType = type)).first
            )
        }
        // Refreshing lets the VFS see a file written outside it; !! throws NullPointerException if
        // it is still not found.
        val virtualFile = localFileSystem.refreshAndFindFileByPath(liquibaseChangeLogTmpFile.absolutePath)!!
        val liquibaseChangeLog = psiManager.findFile(virtualFile) as? XmlFile ?: return@runWithPluginClassLoader null
        val rootTag = liquibaseChangeLog.rootTag ?: return@runWithPluginClassLoader null
        LiquibaseSqlGenerator.getInstance(project).generateOnlySql(rootTag, dbProperties)
    }

    companion object {
        /**
         * A project-level service, so there is one instance per project.
         */
        fun getInstance(project: Project): InitialSchemaGenerator = project.service()
    }
}
