/*
 * Generates a database migration script without UI, either by diffing the module's JPA entities
 * against a target database or by diffing two databases, and writes it as a Liquibase changelog or
 * a Flyway SQL file. `generate` drives the flow in a fixed order. First it may run migration
 * setup, then it loads JDBC drivers and builds a Liquibase changelog `XmlTag`. It checks that tag
 * under a smart read action, writes files on the EDT inside a write command, and saves all
 * documents. The remaining helpers pick target directories, file names and the master changelog
 * include path. `resolveDbProperties` turns a user-supplied identifier into `DbProperties`. Every
 * hard failure goes through `mcpFail`, which ends the call.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.dbdrivers.DatabaseDriversConfigState
import com.telsaria.ampjpb.dbdrivers.DbDriversManager
import com.telsaria.ampjpb.flyway.FlywayCreator
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.flyway.LiquibaseSqlGenerator
import com.telsaria.ampjpb.liquibase.JpaLiquibaseIntellijDiffGenerationHandler
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.action.DiffScope
import com.telsaria.ampjpb.liquibase.writer.ChangeLogWriterEP
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.UnknownType
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.util.FileUtils
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.runBackgroundableTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state; every method receives the project and module it works on.
 */
object HeadlessMigrationGenerator {

    /**
     * Returns the project paths of the created files plus non-fatal warnings. A null
     * `sourceDbProperties` means the model is compared with the target; otherwise the two
     * databases are compared.
     */
    suspend fun generate(
        project: Project,
        migrationSystem: MigrationSystem,
        targetDbProperties: DbProperties,
        hModule: HModule,
        sourceDbProperties: DbProperties? = null,
    ): GenerationResult {
        // Setup is needed only when there is no source database and no migration files are
        // detected in the main module's scope, including its dependencies. Because `&&`
        // short-circuits, the read action is skipped entirely when a source is given.
        val needsConfiguration = sourceDbProperties == null && smartReadAction(project) {
            val mainModule = hModule.mainModule ?: hModule.rootModule
            val moduleScope = mainModule.moduleWithDependenciesScope
            val (files) = ListMigrationFilesTool.detectMigrationFiles(project, moduleScope)
            files.isEmpty()
        }

        if (needsConfiguration) {
            // Runs before the diff, and the same flag later selects the initial file names
            // (initial.<ext> or the zero-version Flyway name).
            configureDbMigration(project, migrationSystem, hModule)
        }

        // During first-time setup, the diff uses a `MockDbProperties` of the same database type
        // instead of the real target. The unwrapped target is still passed to the Flyway writer
        // below.
        val effectiveTargetDbProperties = if (needsConfiguration) {
            MockDbProperties(targetDbProperties.type)
        } else {
            targetDbProperties
        }

        // A driver is only needed for properties that will actually be used for a connection, so
        // the real target's driver is skipped when it was swapped for the mock.
        if (!needsConfiguration) {
            ensureDriverLoaded(project, targetDbProperties)
        }

        if (sourceDbProperties != null) {
            ensureDriverLoaded(project, sourceDbProperties)
        }

        // Both branches may return null, which is turned into a "Failed to generate migration
        // script" error.
        val changeLogTag = if (sourceDbProperties == null) {
            val mainModule = hModule.mainModule ?: hModule.rootModule
            val moduleEntityTableNames = smartReadAction(project) {
                collectModuleEntityTableNames(project, mainModule)
            }
            generateChangeLogTag(project, migrationSystem, effectiveTargetDbProperties, moduleEntityTableNames)
        } else {
            generateDbToDbChangeLogTag(project, sourceDbProperties, effectiveTargetDbProperties)
        } ?: mcpFail("Failed to generate migration script")

        // An empty tag aborts, because there would be nothing to write. Unknown column types do
        // not abort; they only become a warning returned to the caller.
        val warnings = smartReadAction(project) {
            val subTags = changeLogTag.subTags
            if (subTags.isEmpty()) {
                mcpFail("No changes found between persistence model and target database schema")
            }
            val unknownTypes = LiquibaseManager.getInstance(project).findUnknownTypes(changeLogTag.text)
            if (unknownTypes.isNotEmpty()) {
                listOf("Unknown database types found: ${unknownTypes.joinToString()}. Configure type mappings in Settings → Amplicode → Database Versioning.")
            } else {
                emptyList()
            }
        }

        // File creation runs on the EDT because both save helpers open a write command action.
        val createdFiles = withContext(Dispatchers.EDT) {
            val module = hModule.mainModule ?: hModule.rootModule
            if (migrationSystem == MigrationSystem.LIQUIBASE) {
                saveLiquibaseChangelog(project, changeLogTag, needsConfiguration, module)
            } else {
                saveFlywayMigration(project, changeLogTag, targetDbProperties, needsConfiguration, module)
            }
        }

        // Flushes the newly written documents to disk before the paths are reported back.
        withContext(Dispatchers.EDT) {
            FileDocumentManager.getInstance().saveAllDocuments()
        }

        return GenerationResult(createdFiles, warnings)
    }

    // Collects table names of non-view entities covered by the module's default persistence unit
    private fun collectModuleEntityTableNames(project: Project, module: Module): Array<String> {
        // Without a default persistence unit, an empty array is returned.
        val pu = PersistenceUnitLoader.getInstance(project).getDefaultPersistenceUnit(module)
            ?: return emptyArray()

        val domainEntitySearch = DomainEntitySearch.getInstance(project)
        // Keeps an entity only if it is not a DB view and either its package suits one of the
        // unit's packages or its FQN is listed explicitly. Entities without a table name are
        // dropped.
        return domainEntitySearch.allWrapEntities
            .asSequence()
            .filter { wrapEntity ->
                !wrapEntity.isDbView && (
                    pu.packages.any { pkg -> PersistenceUnitLoader.isSuitableEntityPack(wrapEntity.packageName, pkg) }
                        || wrapEntity.fqn in pu.entities
                    )
            }
            .mapNotNull { wrapEntity -> wrapEntity.table }
            .toTypedArray()
    }

    /**
     * Compares the entity model with the target across all places. Only the given table names are
     * targeted, and the diff is restricted to entities only when producing Liquibase output.
     */
    private suspend fun generateChangeLogTag(
        project: Project,
        migrationSystem: MigrationSystem,
        targetDbProperties: DbProperties,
        tableNames: Array<String>,
    ): XmlTag? {
        try {
            // Saves open documents first so the diff sees unsaved edits to entity sources.
            withContext(Dispatchers.EDT) { FileDocumentManager.getInstance().saveAllDocuments() }
            val tag = JpaLiquibaseIntellijDiffGenerationHandler(
                project = project,
                targetDbProperties = targetDbProperties,
                diffChangeLogFile = null,
                diffScope = DiffScope.AllPlaces,
                targetEntityTableNames = *tableNames,
                onlyEntitiesByTargetDiff = migrationSystem == MigrationSystem.LIQUIBASE,
            ).run()
            return tag
        } catch (e: Exception) {
            // Walks the cause chain to its innermost throwable. For example, a wrapper exception
            // caused by a SQLException caused by a ConnectException reports the ConnectException's
            // message.
            val rootCause = generateSequence<Throwable>(e) { it.cause }.last()
            mcpFail("Failed to connect to database: ${rootCause.message}")
        }
    }

    /**
     * Same error handling as `generateChangeLogTag`, but the changelog comes from comparing the
     * source database with the target.
     */
    private suspend fun generateDbToDbChangeLogTag(
        project: Project,
        sourceDbProperties: DbProperties,
        targetDbProperties: DbProperties,
    ): XmlTag? {
        try {
            withContext(Dispatchers.EDT) { FileDocumentManager.getInstance().saveAllDocuments() }
            return LiquibaseCommandManager.getInstance(project)
                .generateDiffChangeLogTag(sourceDbProperties, targetDbProperties)
        } catch (e: Exception) {
            val rootCause = generateSequence<Throwable>(e) { it.cause }.last()
            mcpFail("Failed to connect to database: ${rootCause.message}")
        }
    }

    /**
     * Tries to load the driver class. On `ClassNotFoundException` it downloads the latest driver
     * artifact for the DB type, records that version on the driver config for the class, and
     * retries once; a second failure aborts. Unknown types and types without a driver class are
     * skipped silently.
     */
    private fun ensureDriverLoaded(project: Project, targetDbProperties: DbProperties) {
        val dbType = targetDbProperties.type
        if (dbType is UnknownType) return
        val driverClass = dbType.driverClass ?: return

        val dbDriversManager = DbDriversManager.getInstance(project)
        try {
            dbDriversManager.loadDriver(project, driverClass)
        } catch (e: ClassNotFoundException) {
            val artifactsManager = DatabaseArtifactsManager.getInstance()
            artifactsManager.loadArtifactsBlocking()
            val version = artifactsManager.downloadLastArtifact(dbType)
                ?: mcpFail("JDBC driver for ${DbType.getName(dbType)} could not be downloaded. Open Database tool window in IDE and configure the connection manually.")

            val dbDriver = DatabaseDriversConfigState.getInstance().getOrCreateDriver(driverClass)
            dbDriver.version = version.version

            try {
                dbDriversManager.loadDriver(project, driverClass)
            } catch (e1: ClassNotFoundException) {
                mcpFail("JDBC driver for ${DbType.getName(dbType)} was downloaded but could not be loaded.")
            }
        }
    }

    // Runs the migration setup as a background task and suspends until it completes
    private suspend fun configureDbMigration(
        project: Project,
        migrationSystem: MigrationSystem,
        hModule: HModule,
    ) {
        // Bridges the callback-based background task to this coroutine. Setup errors are passed
        // through `completeExceptionally`, so `await` rethrows them to `generate`.
        val done = CompletableDeferred<Unit>()
        runBackgroundableTask("Configure DB migration", project) { _ ->
            try {
                DbMigrationConfigurator.configure(project, migrationSystem, hModule)
                done.complete(Unit)
            } catch (e: Throwable) {
                done.completeExceptionally(e)
            }
        }

        done.await()
    }

    /**
     * Writes the changelog in the configured Liquibase file format. When the writer reports
     * include info, it also adds an include entry to the master changelog, all within one write
     * command.
     */
    fun saveLiquibaseChangelog(
        project: Project,
        changeLogTag: XmlTag,
        isInit: Boolean,
        module: Module,
    ): List<String> {
        val liquibaseHelper = LiquibaseHelper.getInstance(project)
        val dbMigrationState = DatabaseMigrationConfig.getInstance(project).state
        val fileType = dbMigrationState.liquibaseFileType

        // If the helper throws `IllegalStateException`, the fallback is db/changelog under the
        // module's first resource root.
        val directory = try {
            liquibaseHelper.generateChangeLogDir(module, true)
        } catch (_: IllegalStateException) {
            getDefaultResourceDir(module) + "/db/changelog"
        }

        // `ChangeLogModel` takes the directory relative to the project root.
        val relativeDir = makeRelative(project, directory)

        // The initial file takes the format's first extension, e.g. initial.yaml for a YAML format
        // whose first extension is yaml. Otherwise the helper is asked for a name with an empty
        // set of existing names.
        val fileName = if (isInit) {
            "initial.${fileType.fileExtensions.first()}"
        } else {
            val existingFileNames = emptySet<String>()
            liquibaseHelper.generateChangeLogName(directory, existingFileNames, true)
        }

        val changeLogModel = ChangeLogModel(fileName)
        changeLogModel.directory = relativeDir
        changeLogModel.fileType = fileType
        // Null means no master changelog was found, so nothing is included.
        changeLogModel.includeChangeLogPath = findIncludeChangeLogPath(project, module)

        // Only changeSet bodies are concatenated into the source; property tags are handed to the
        // writer separately.
        val changeSource = extractChangeSource(changeLogTag)
        val propertyTags = changeLogTag.findSubTags("property").toList()

        val writer = ChangeLogWriterEP.getInstance(project, fileType)

        val result = WriteCommandAction.writeCommandAction(project)
            .withName("Create Migration Script")
            .compute<List<PsiFile>, RuntimeException> {
                val creationResult = writer.writeChangeLogIntoFile(
                    changeLogModel, changeSource, LiquibaseCreator.ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS, propertyTags, null
                )
                creationResult.includeInfo?.let { includeInfo ->
                    writer.addIncludeChangeLog(includeInfo, mutableMapOf())
                }
                listOfNotNull(creationResult.file)
            }
        // Files without a virtual file are dropped from the reported paths.
        return result.mapNotNull { psiFile -> psiFile.virtualFile?.let { it.getProjectPath(project) } }
    }

    /**
     * Renders the changelog tag as plain SQL for the target database and stores it as a Flyway
     * migration. It aborts when the SQL is blank or the directory cannot be created.
     */
    fun saveFlywayMigration(
        project: Project,
        changeLogTag: XmlTag,
        targetDbProperties: DbProperties,
        isInit: Boolean,
        module: Module,
    ): List<String> {
        val flywayHelper = FlywayHelper.getInstance(project)

        val directory = try {
            flywayHelper.generateFlywayDir(module)
        } catch (_: IllegalStateException) {
            getDefaultResourceDir(module) + "/db/migration"
        }

        // With prefix V and separator __, the initial name is V0__init.sql. Otherwise the next
        // versioned name is derived from the files already in the directory.
        val fileName = if (isInit) {
            val dbMigrationState = DatabaseMigrationConfig.getInstance(project).state
            "${dbMigrationState.getFlywayMigrationPrefixNN()}0${dbMigrationState.getFlywayMigrationSeparatorNN()}init.sql"
        } else {
            val existingFileNames = collectExistingFlywayFileNames(directory)
            flywayHelper.generateVersionedName(existingFileNames)
        }

        // Uses the real target properties, not the mock, so the SQL dialect matches the target
        // database type.
        val sqlSource = LiquibaseSqlGenerator.getInstance(project)
            .generateOnlySql(changeLogTag, targetDbProperties)

        if (sqlSource.isBlank()) {
            mcpFail("Generated SQL migration is empty")
        }

        val result = WriteCommandAction.writeCommandAction(project)
            .withName("Create Flyway Migration Script")
            .compute<List<PsiFile>, RuntimeException> {
                // Created inside the write action, because the directory may not exist yet.
                val dir = FileUtils.getOrCreateDir(directory, project)
                    ?: mcpFail("Could not create migration directory: $directory")
                // The creator receives the bare name, e.g. V0__init rather than V0__init.sql.
                val fileNameWithoutExt = FileUtils.getFileNameWithoutExt(fileName, "sql")
                val file = FlywayCreator.getInstance(project).createMigrationFile(dir, fileNameWithoutExt, sqlSource)
                listOfNotNull(file)
            }
        return result.mapNotNull { psiFile -> psiFile.virtualFile?.let { it.getProjectPath(project) } }
    }

    /**
     * Direct changeSet children are joined with no separator, keeping their original XML text.
     */
    private fun extractChangeSource(changeLogTag: XmlTag): String {
        val changeSetTags = changeLogTag.findSubTags("changeSet")
        return changeSetTags.joinToString("") { it.text }
    }

    private fun collectExistingFlywayFileNames(directory: String): Collection<String> {
        // The second argument allows a VFS refresh, so a directory created outside the IDE is
        // still found. A missing directory yields an empty set, and subdirectories are ignored.
        val file = VfsUtil.findFile(Path.of(directory), true) ?: return emptySet()
        return file.children
            .filter { !it.isDirectory }
            .map { it.name }
            .toSet()
    }

    /**
     * Prefers the changelog path from the Spring property, but only if that file lies under one of
     * the module's resource roots. Next it tries db/changelog/db.changelog-master with yaml, yml,
     * then xml in each root, returning the first match relative to the project directory.
     * Otherwise it returns null.
     */
    private fun findIncludeChangeLogPath(project: Project, module: Module): String? {
        val liquibaseManager = LiquibaseManager.getInstance(project)
        val moduleRoots = HModule.of(module).resourceRoots

        val springPropertyPath = liquibaseManager.findMainChangeLogSpringPropertyPath()
        if (springPropertyPath != null) {
            val changeLogFile = liquibaseManager.findMainChangeLogFileBySpringProperty()
            if (changeLogFile != null) {
                val isInModule = moduleRoots.any { root ->
                    VfsUtil.isAncestor(root.virtualFile, changeLogFile, false)
                }
                if (isInModule) return springPropertyPath
            }
        }

        for (ext in listOf("yaml", "yml", "xml")) {
            val relativePath = "db/changelog/db.changelog-master.$ext"
            for (root in moduleRoots) {
                val file = root.virtualFile.findFileByRelativePath(relativePath)
                if (file != null) {
                    // If the project directory cannot be guessed, that root is skipped rather than
                    // returning an unusable path.
                    val projectDir = ProjectUtil.guessProjectDir(project) ?: continue
                    return VfsUtil.getRelativePath(file, projectDir)
                }
            }
        }

        return null
    }

    /**
     * Uses the first resource root. If there is none, it uses src/main/resources under the project
     * directory, or under "." when that directory is unknown.
     */
    private fun getDefaultResourceDir(module: Module): String {
        val resourceRoots = HModule.of(module).resourceRoots
        if (resourceRoots.isNotEmpty()) {
            return resourceRoots.first().virtualFile.path
        }
        val project = module.project
        val projectDir = ProjectUtil.guessProjectDir(project)?.path ?: "."
        return "$projectDir/src/main/resources"
    }

    /**
     * For example, /p/src/main/resources/db/changelog with project directory /p becomes
     * src/main/resources/db/changelog. The absolute path is returned unchanged when the project
     * directory is unknown.
     */
    private fun makeRelative(project: Project, absolutePath: String): String {
        val projectDir = ProjectUtil.guessProjectDir(project) ?: return absolutePath
        return File(absolutePath).toRelativeString(VfsUtil.virtualToIoFile(projectDir))
    }

    private data class ParsedDatasourceTarget(
        val module: Module,
        val dsId: String,
        val profile: String?,
    )

    /**
     * The first source that matches wins, so a snapshot with the same identifier as a custom
     * datastore shadows it.
     */
    fun resolveDbProperties(project: Project, value: String, module: Module): DbProperties {
        // 1. Snapshot check
        val snapshotWrapper = LiquibaseSearchHelper.getInstance(project).createSnapshotWrapper(value)
        if (snapshotWrapper != null) return snapshotWrapper.createDbProperties()

        // 2. Custom datastore
        val dbConnection = DataSourceLoader.getInstance(project).customDataStores.firstOrNull { it.id == value }
        if (dbConnection != null) {
            return dbConnection.dbProperties
                ?: mcpFail("DB connection '${dbConnection.name}' has no connection properties configured")
        }

        // 3. Spring datasource by ID (with optional module:ds:profile format)
        val parsed = parseSpringDatasourceTarget(project, value, module)
        val dsManager = SpringDataSourceManager.getInstance(project)
        val dataSources = dsManager.collectDataSources(parsed.module)
        /**
         * A null profile matches a datasource with any profile. Otherwise the profile names must
         * be equal.
         */
        val springDs = dataSources.firstOrNull { ds ->
            ds.id == parsed.dsId && (parsed.profile == null || ds.profileName == parsed.profile)
        }
        if (springDs != null) {
            return springDs.dbProperties
                ?: mcpFail("Spring datasource '${springDs.name}' has no connection properties. Check application properties.")
        }

        // 4. Not found
        mcpFail("Unknown datasource or snapshot '$value'. Call list_project_datasources to get available targets.")
    }

    /**
     * Produces the format read by `parseSpringDatasourceTarget`, e.g. app:main:dev, or app:main
     * without a profile.
     */
    fun buildSpringDatasourceTarget(moduleName: String, dsId: String, profile: String?): String {
        return if (profile != null) "$moduleName:$dsId:$profile" else "$moduleName:$dsId"
    }

    private fun parseSpringDatasourceTarget(
        project: Project,
        value: String,
        fallbackModule: Module,
    ): ParsedDatasourceTarget {
        // For example, "app:main:dev:eu" yields module app, datasource main and profile "dev:eu".
        // If the first part names no module, the whole value becomes the datasource ID in the
        // fallback module.
        val parts = value.split(':')
        if (parts.size >= 2) {
            val module = ProjectUtil.getModules(project).firstOrNull { it.name == parts[0] }
            if (module != null) {
                return ParsedDatasourceTarget(
                    module = module,
                    dsId = parts[1],
                    profile = if (parts.size >= 3) parts.drop(2).joinToString(":") else null,
                )
            }
        }
        return ParsedDatasourceTarget(module = fallbackModule, dsId = value, profile = null)
    }

    /**
     * `createdFiles` holds project paths of the written files; `warnings` holds messages that did
     * not stop generation.
     */
    data class GenerationResult(
        val createdFiles: List<String>,
        val warnings: List<String> = emptyList(),
    )
}
