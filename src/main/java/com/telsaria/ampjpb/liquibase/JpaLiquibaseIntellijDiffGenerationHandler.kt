/*
 * Generates a Liquibase diff changeset for JPA entities. createContext builds a
 * JpaLiquibaseGenerationContext that carries the persistence unit, diff scope, module name, table
 * names and target DBMS list, and the inherited run uses that context. The overridden run then
 * sets a quoting strategy on the changeset it gets back. Database properties go through
 * DbProperties.prepareDbProperties before reaching the base class.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.liquibase.action.DiffScope
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag

/**
 * Extends [LiquibaseIntellijDiffGenerationHandler] with JPA support:
 * - entity context is added with [persistenceUnitName], [diffScope], [persistenceUnitModuleName]
 * - db objects quoting strategy is set to QUOTE_ONLY_RESERVED_WORDS
 * @see [LiquibaseIntellijDiffGenerationHandler]
 */
open class JpaLiquibaseIntellijDiffGenerationHandler(
        project: Project,
        dbProperties: DbProperties,
        val persistenceUnitName: String? = null,
        private val diffScope: DiffScope = DiffScope.AllPlaces,
        vararg val tableName: String,
        changeLogFilePath: String? = null,
        val isCrossDbmsSupport: Boolean = true,
        val persistenceUnitModuleName: String? = null
) : LiquibaseIntellijDiffGenerationHandler(project, DbProperties.prepareDbProperties(project, dbProperties), changeLogFilePath) {

    override fun createContext(): LiquibaseGenerationContext {
        val migrationConfigState = DatabaseMigrationConfig.getInstance(project).state
        // With cross-DBMS support, each unique main type is kept if it is enabled in the migration
        // config or is the main type of the current connection, and the list is then reversed. For
        // example, types [A, B, C] with B enabled and C current give [C, B]. Without that support
        // the list is empty.
        val dbms = if (isCrossDbmsSupport) {
            DbType.getUniqueMainTypes().filter {
                migrationConfigState.databaseInfos.any { dbmsInfo -> dbmsInfo.dbmsId == it.id && dbmsInfo.isEnabled }
                        || it == DbType.getMainType(dbProperties.type)
            }.reversed()
        } else emptyList()

        return JpaLiquibaseGenerationContext(
                project,
                dbProperties.type,
                dbms,
                persistenceUnitName,
                diffScope,
                persistenceUnitModuleName,
                *tableName
        )
    }

    override fun run(): XmlTag? {
        val changeSet = super.run()
        val tag = runReadAction { changeSet?.containingFile?.virtualFile }

        // Only a changeset with a non-blank name that lives in a real file gets
        // objectQuotingStrategy. PSI reads run in read actions and the edit runs in a write
        // command, as the platform requires.
        if ((runReadAction { changeSet?.name?.isNotBlank() } == true) && tag != null) {
            WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
                changeSet?.setAttribute("objectQuotingStrategy", "QUOTE_ONLY_RESERVED_WORDS")
            }
            // In test mode the edited document is saved, so the attribute also reaches the file on
            // disk.
            if (testMode) {
                val documentManager = FileDocumentManager.getInstance()
                val document: Document? = documentManager.getDocument(tag)
                if (document != null) {
                    documentManager.saveDocument(document)
                }
            }
        }

        return changeSet
    }
}
