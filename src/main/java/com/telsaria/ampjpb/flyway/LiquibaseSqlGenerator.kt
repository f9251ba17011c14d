/*
 * Writes the changelog tag's text to a temporary directory, has Liquibase parse it there against
 * an offline database of the requested type, and asks SqlGeneratorFactory for each change's
 * statements. generate is the shared core: generateOnlySql keeps only the SQL, run keys it by
 * change identifier, and generateTableSql first builds a changelog from the entity model and
 * prunes its sequences. PSI is read only inside read actions and changed only inside a write
 * command, while Liquibase works on the copied text alone.
 */
package com.telsaria.ampjpb.flyway

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.xml.XmlTag
import com.telsaria.ampjpb.config.LiquibaseChangeIdentifier
import com.telsaria.ampjpb.liquibase.JpaLiquibaseIntellijDiffGenerationHandler
import com.telsaria.ampjpb.liquibase.LiquibaseChangeIdentifierManager
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.liquibase.toDatabase
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import liquibase.changelog.ChangeLogParameters
import liquibase.database.Database
import liquibase.database.ObjectQuotingStrategy
import liquibase.database.OfflineConnection
import liquibase.parser.ChangeLogParserFactory
import liquibase.resource.DirectoryResourceAccessor
import liquibase.sqlgenerator.SqlGeneratorFactory
import java.io.File

/**
 * Turns Liquibase changelogs into SQL for a database type, with Liquibase's own SQL generators and
 * no connection: for Flyway migrations, DDL previews and init scripts.
 */
@Service(Service.Level.PROJECT)
class LiquibaseSqlGenerator(val project: Project) {

    /** The SQL of every change of the changelog, in order, separated by blank lines. */
    fun generateOnlySql(changeLogTag: XmlTag, dbProperties: DbProperties): String =
        generate(changeLogTag, dbProperties.type).joinToString("\n\n") { it.second }

    /**
     * The SQL of each change by its identifier. A change that names no object is left out; of two
     * changes with the same identifier the later one stands, or, with [mergeSameIdentifiers],
     * their SQL is joined.
     */
    fun run(changeLogTag: XmlTag, dbProperties: DbProperties, mergeSameIdentifiers: Boolean = false): Map<LiquibaseChangeIdentifier, String> {
        val identifierManager = LiquibaseChangeIdentifierManager.getInstance(project)
        val result = LinkedHashMap<LiquibaseChangeIdentifier, String>()
        for ((changeTag, sql) in generate(changeLogTag, dbProperties.type)) {
            // A change with a null tag, or one the manager gives no identifier, is skipped. A
            // repeated identifier keeps the position of its first entry in the LinkedHashMap. For
            // example, identifier X with SQL A and then B gives B, or A, a newline, then B when
            // merging.
            val identifier = runReadAction { changeTag?.let { identifierManager.createIdentifier(it) } } ?: continue
            val previous = result[identifier]
            result[identifier] = if (mergeSameIdentifiers && previous != null) "$previous\n$sql" else sql
        }
        return result
    }

    /** The DDL of the given entity tables as the entity model maps them, for one database type; of the sequences, only
     *  those of the tables' entities stay (none on MySQL), as in the table changelog. */
    fun generateTableSql(dbType: DbType, vararg tableNames: String): String {
        val dbProperties = MockDbProperties(dbType)
        val changeLogTag = JpaLiquibaseIntellijDiffGenerationHandler(project, dbProperties, tableName = tableNames,
            isCrossDbmsSupport = false).run() ?: return ""
        val sequences = LiquibaseReferenceManager.getInstance(project).getSequenceNamesWithEntities()
        val otherSequences = runReadAction {
            // Collects createSequence changes to drop: all of them on MySQL, elsewhere those
            // LiquibaseHelper does not find suitable for these tables and the sequences that have
            // entities.
            changeLogTag.findSubTags("changeSet").flatMap { it.subTags.toList() }.filter {
                it.localName == "createSequence" && (dbType is MysqlType ||
                        !LiquibaseHelper.getInstance(project).isSuitableSequenceTag(it, sequences, *tableNames))
            }
        }
        // Deleting tags edits the generated changelog's PSI, so it needs a write command, and it
        // must happen before the SQL is generated from what remains.
        if (otherSequences.isNotEmpty()) WriteCommandAction.runWriteCommandAction(project) { otherSequences.forEach { it.delete() } }
        return generateOnlySql(changeLogTag, dbProperties)
    }

    /** Pairs of a change's tag (null when the tags can't be matched) and its SQL. */
    private fun generate(changeLogTag: XmlTag, dbType: DbType): List<Pair<XmlTag?, String>> {
        val changeLogText = runReadAction { changeLogTag.text }
        val changeTags = runReadAction {
            // Only children that Liquibase turns into changes are kept, so this list can line up
            // one to one with Liquibase's own change list.
            changeLogTag.findSubTags("changeSet").flatMap { changeSet -> changeSet.subTags.filter { it.localName !in NOT_CHANGE_TAGS } }
        }
        // The parser reads the changelog by file name through a resource accessor, hence the copy
        // on disk. The outer finally removes the directory even when parsing or generation throws.
        val dir = kotlin.io.path.createTempDirectory("liquibase-sql").toFile()
        try {
            File(dir, CHANGELOG_FILE).writeText(changeLogText)
            return runWithPluginClassLoader {
                val accessor = DirectoryResourceAccessor(dir)
                try {
                    val database = offlineDatabase(dbType, accessor)
                    val changeLog = ChangeLogParserFactory.getInstance().getParser(CHANGELOG_FILE, accessor)
                        .parse(CHANGELOG_FILE, ChangeLogParameters(database), accessor)
                    val changes = changeLog.changeSets.flatMap { changeSet -> changeSet.changes.map { changeSet to it } }
                    // Tags are paired by position only when the counts agree. Otherwise every
                    // change gets a null tag rather than a wrong one, and run then skips those
                    // changes.
                    val tags: List<XmlTag?> = if (changes.size == changeTags.size) changeTags else changes.map { null }
                    changes.mapIndexedNotNull { index, (changeSet, change) ->
                        // Names are quoted as the change set says (the changelog's objectQuotingStrategy).
                        database.objectQuotingStrategy = changeSet.objectQuotingStrategy ?: ObjectQuotingStrategy.LEGACY
                        val sql = SqlGeneratorFactory.getInstance().generateSql(change, database)
                            .joinToString("\n") { it.toSql() + (it.endDelimiter ?: ";") }
                        // A change with only blank SQL is dropped. Its tag is looked up by the
                        // change's own index, so dropping it does not shift the pairing of later
                        // changes.
                        if (sql.isBlank()) null else tags[index] to sql
                    }
                } finally {
                    accessor.close()
                }
            }
        } finally {
            FileUtil.delete(dir)
        }
    }

    private fun offlineDatabase(dbType: DbType, accessor: DirectoryResourceAccessor): Database =
        dbType.toDatabase().also {
            it.connection = OfflineConnection("offline:${it.shortName}", accessor)
            // Keeps the default schema and catalog out of generated object names.
            it.outputDefaultSchema = false
            it.outputDefaultCatalog = false
        }

    companion object {
        private const val CHANGELOG_FILE = "changelog.xml"
        /**
         * Child tags of a change set that are not changes. If this set and Liquibase's change list
         * disagree, the counts differ and every change falls back to a null tag.
         */
        private val NOT_CHANGE_TAGS = setOf("comment", "preConditions", "rollback", "validCheckSum", "modifySql")

        @JvmStatic
        fun getInstance(project: Project): LiquibaseSqlGenerator = project.service()
    }
}
