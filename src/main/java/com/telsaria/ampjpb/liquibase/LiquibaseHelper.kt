/*
 * Works out where Liquibase changelog files go, what they are called, and builds a createTable
 * changelog for chosen tables. It is a project service fetched through getInstance, with
 * createFormatterTemplate left open to subclasses. The directory is the source root of the first
 * changelog file found in the search scope. Without one, it falls back to the first resource root,
 * then the first source root, and the configured directory template is appended. For table
 * changelogs, a JPA or Spring Data JDBC generator produces the XML, then everything unrelated to
 * the requested tables is deleted in one write command.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.JdbcLiquibaseGenerator
import com.telsaria.ampjpb.util.FormatterTemplate
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.xml.XmlTag
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType

abstract class LiquibaseHelper(val project: Project) : PgKeepClassMembers {

    /**
     * Support is true when the migration config names a non-blank Liquibase version. Only
     * otherwise is the command manager asked about the library, with the possibly null module
     * passed on unchanged.
     */
    open fun isLiquibaseSupported(project: Project, module: Module? = null): Boolean {
        val state = DatabaseMigrationConfig.getInstance(project).state
        return !state.liquibaseVersion.isNullOrBlank() || LiquibaseCommandManager.getInstance(project)
            .hasLiquibaseLibrary(module)
    }

    /**
     * Searches the whole project's production scope for an existing changelog root, then falls
     * back to the first project-wide resource or source root.
     */
    fun generateChangeLogDir(isMainChangeLogTemplate: Boolean = true): String {
        val scope = GlobalSearchScopesCore.projectProductionScope(project)

        return generateChangeLogDirFromExistingRoot(scope, isMainChangeLogTemplate)
            ?: generateFirstChangeLogDirName(isMainChangeLogTemplate)
    }

    /**
     * getModuleScope(false) leaves out the module's test sources, so only production changelogs
     * decide the root.
     */
    fun generateChangeLogDir(module: Module, isMainChangeLogTemplate: Boolean = true): String {
        val scope = module.getModuleScope(false)

        return generateChangeLogDirFromExistingRoot(scope, isMainChangeLogTemplate)
            ?: generateFirstChangeLogDirName(module, isMainChangeLogTemplate)
    }

    private fun generateChangeLogDirFromExistingRoot(
        scope: GlobalSearchScope,
        isMainChangeLogTemplate: Boolean,
    ): String? {
        // A null here means no changelog file with a source root exists in the scope, which sends
        // both callers to their fallback.
        val existingRoot = findExistingChangelogDir(project, scope)

        if (existingRoot != null) {
            val existingRootPath = existingRoot.virtualFile
            return createChangelogDirPath(existingRootPath, isMainChangeLogTemplate)
        }

        return null
    }

    /**
     * Takes the first non-null source root in the order the search helper returns files; files
     * with no PSI are skipped.
     */
    private fun findExistingChangelogDir(project: Project, scope: GlobalSearchScope): PsiDirectory? {
        val psiManager = PsiManager.getInstance(project)
        return LiquibaseSearchHelper.getInstance(project).findAllDbChangeLogFiles(scope)
            .mapNotNull { psiManager.findFile(it) }
            .firstNotNullOfOrNull { it.sourceRoot }
    }

    fun generateTableChangeLog(dbType: DbType, vararg tableNames: String): XmlTag? {
        // Saving happens first, even when tableNames is empty and the method returns null right
        // away.
        FileDocumentManager.getInstance().saveAllDocuments()

        if (tableNames.isEmpty()) {
            return null
        }

        // JPA is checked before Spring Data Relational, so a project that is both uses the JPA
        // diff handler. A project that is neither gets null.
        val tag = if (HProjectUtils.isJpaProject(project)) {
            LiquibaseIntellijDiffGenerationHandlerFactory.getInstance(project)
                .createTableDiffHandler(dbType, *tableNames).run()
        } else if (HProjectUtils.isSpringDataRelationalProject(project)) {
            JdbcLiquibaseGenerator.getInstance(project).generateCreateTableChangeLog(dbType, *tableNames)
        } else {
            return null
        }

        // Flattens the children of every changeSet into one list. A null tag gives an empty list,
        // which then fails the check below and returns null.
        val allChanges = tag?.findSubTags("changeSet")?.flatMap { it.subTags.toList() } ?: listOf()

        // Unless a createTable for one of the tables survives naming, the generated tag is dropped
        // without any PSI edits.
        if (allChanges.none { isSuitableTableTag(it, "createTable", "tableName", *tableNames) }) {
            return null
        }
        val sequenceNamesWithEntities = LiquibaseReferenceManager.getInstance(project).getSequenceNamesWithEntities()

        // Kept: createTable, createIndex and addUniqueConstraint on the tables,
        // addForeignKeyConstraint by baseTableName, and, except for MySQL, createSequence for
        // their sequences. Everything else is deleted, but the changeSet elements themselves stay
        // even if left empty.
        val deletingTags = allChanges.filterNot {
            isSuitableTableTag(it, "createTable", "tableName", *tableNames) ||
                    isSuitableTableTag(it, "addForeignKeyConstraint", "baseTableName", *tableNames) ||
                    isSuitableTableTag(it, "createIndex", "tableName", *tableNames) ||
                    isSuitableTableTag(it, "addUniqueConstraint", "tableName", *tableNames) ||
                    (dbType !is MysqlType && isSuitableSequenceTag(
                        it,
                        sequenceNamesWithEntities,
                        *tableNames,
                    ))
        }

        // Both the deletions and the VARCHAR rewrite change PSI, so they run inside one write
        // command.
        WriteCommandAction.runWriteCommandAction(project) {
            deletingTags.forEach { it.delete() }
            // Runs only on the tags still valid after deletion, so the surviving createTable tags
            // are the ones processed.
            removeVarcharLength(allChanges.filter { it.isValid })
        }

        return tag
    }

    private fun removeVarcharLength(tags: List<XmlTag>) {
        // Example: type "VARCHAR(255)" becomes "VARCHAR" and "VARCHAR" stays as is. The match is
        // case-sensitive, so "varchar(10)" is left alone.
        tags.filter { it.localName == "createTable" }
            .flatMap { it.findSubTags("column").toList() }
            .forEach {
                val type = it.getAttributeValue("type")
                if (type != null && type.startsWith("VARCHAR")) {
                    it.setAttribute("type", type.substringBefore('('))
                }
            }
    }

    //tableAttrName - attribute in tag, which contains name of table which should be compared with tableNames
    //Ex: for isSuitableTableTag(tag, "createTable", "tableName", *tableNames) must be passed tableName or baseTableName
    fun isSuitableTableTag(tag: XmlTag, tagName: String, tableAttrName: String, vararg tableNames: String): Boolean {
        // Each requested name is first mapped to its physical table name, then compared with the
        // attribute. A missing attribute gives null and never matches.
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        return if (tag.localName == tagName) {
            tableNames.any { namingStrategy.toTableName(it) == tag.getAttributeValue(tableAttrName) }
        } else false
    }

    internal fun isSuitableSequenceTag(
        it: XmlTag,
        sequenceNamesWithEntities: List<LiquibaseReferenceManager.SequenceInfo>,
        vararg tableNames: String,
    ): Boolean {
        // Only createSequence tags can match.
        if (it.localName != "createSequence") return false
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        // Keeps the sequence infos whose entity has a non-empty table that the naming strategy
        // equates with any requested table name.
        val sequences = sequenceNamesWithEntities.filter { sequenceInfo ->
            val sequenceTable = sequenceInfo.entity?.table
            if (sequenceTable.isNullOrEmpty()) {
                return@filter false
            }
            tableNames.any { namingStrategy.compareLogicalWithPhysicalTableNames(sequenceTable, it) }
        }
        // True when the tag's sequenceName, which may be null, matches any kept sequence under the
        // naming strategy's comparison.
        return sequences.any { seq ->
            namingStrategy.compareSequence(
                it.getAttribute("sequenceName")?.value,
                seq.name,
            )
        }
    }

    /**
     * Chooses the main or secondary name template from the migration config and renders it with
     * the target directory and the names already taken.
     */
    fun generateChangeLogName(
        dirPath: String?,
        existChangeLogNames: Collection<String>,
        isMainChangeLogTemplate: Boolean = true,
    ): String {
        val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
        val mainChangeLogNameTemplate = if (isMainChangeLogTemplate) {
            databaseMigrationState.mainChangeLogName
        } else {
            databaseMigrationState.secondaryChangeLogName
        }
        return createFormatterTemplate(mainChangeLogNameTemplate, dirPath, existChangeLogNames).run()
    }

    /**
     * Subclasses may override this to supply their own template. The defaults pass no directory
     * and an empty list of existing names.
     */
    protected open fun createFormatterTemplate(
        content: String,
        dirPath: String? = null,
        existFileNames: Collection<String> = listOf(),
    ): FormatterTemplate {
        return FormatterTemplate(content, dirPath = dirPath, existFileNames = existFileNames)
    }

    /**
     * Renders the main or secondary directory template with no directory and no existing names.
     */
    private fun completeChangeLogDirTemplate(isMainChangeLogTemplate: Boolean = true): String {
        val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
        val mainChangeLogDirTemplate = if (isMainChangeLogTemplate) {
            databaseMigrationState.mainChangeLogDir
        } else {
            databaseMigrationState.secondaryChangeLogDir
        }
        return createFormatterTemplate(mainChangeLogDirTemplate).run()
    }

    /**
     * Throws IllegalStateException when the module has neither resource nor source roots.
     */
    private fun generateFirstChangeLogDirName(module: Module, isMainChangeLogTemplate: Boolean): String {
        val rootForChangelog = findSourceRootsForChangelog(module)

        rootForChangelog ?: throw IllegalStateException("Project doesn't contain source or resource directories")

        return createChangelogDirPath(rootForChangelog, isMainChangeLogTemplate)
    }

    private fun findSourceRootsForChangelog(module: Module): VirtualFile? {
        val moduleRootManager = ModuleRootManager.getInstance(module)

        // Resource roots take precedence, and source roots are read only when there are no
        // resource roots.
        val sourceRoots = moduleRootManager.getSourceRoots(JavaResourceRootType.RESOURCE).ifEmpty {
            moduleRootManager.getSourceRoots(JavaModuleSourceRootTypes.SOURCES)
        }

        return sourceRoots.firstOrNull()
    }

    /**
     * Applies the same precedence project-wide as the module variant, taking the first root listed
     * and throwing when there are none.
     */
    private fun generateFirstChangeLogDirName(isMainChangeLogTemplate: Boolean): String {
        val sourceRoots = JpbVfsUtil.getProjectSourceRoots(project, setOf(JavaResourceRootType.RESOURCE))
            .ifEmpty { JpbVfsUtil.getProjectSourceRoots(project, JavaModuleSourceRootTypes.SOURCES.toSet()) }

        if (sourceRoots.isEmpty()) {
            throw IllegalStateException("Project doesn't contain source or resource directories")
        }

        return createChangelogDirPath(sourceRoots[0], isMainChangeLogTemplate)
    }

    private fun createChangelogDirPath(root: VirtualFile, isMainChangeLogTemplate: Boolean): String {
        // Example: root "/p/src/main/resources" with the template rendering "db/changelog" gives
        // "/p/src/main/resources/db/changelog".
        return root.path + "/" + completeChangeLogDirTemplate(isMainChangeLogTemplate)
    }

    companion object {
        /**
         * The escaped dollars make the value the literal text between two dollar signs.
         */
        const val INCREMENT_PATTERN = "\$INCREMENT_LOCATION\$"
        const val LIQUIBASE_CORE_MAVEN_COORDS = "org.liquibase:liquibase-core"

        /**
         * The class is abstract, so this returns whichever implementation the project registers as
         * the service.
         */
        fun getInstance(project: Project): LiquibaseHelper {
            return project.getService(LiquibaseHelper::class.java)
        }
    }

}
