/*
 * Runs Liquibase operations for an IDE project: it applies changelogs, renders update SQL, takes
 * schema snapshots and generates init or diff changelogs, and also resolves changelog locations,
 * JDBC drivers and the Liquibase version. Most database work goes through
 * LiquibaseDbCommandProcessor. The processor swaps in the plugin class loader and builds a
 * Database and resource accessor through createDatabase. It then runs the caller's action and
 * always rolls back and closes the connection afterwards. Changelog generation writes to a
 * temporary XML file, which getChangeLogTag parses back into a PSI root tag. Subclasses supply
 * driver loading, class loaders and HSQLDB path resolution.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.db.ddl.DbUtils
import com.telsaria.ampjpb.dbdrivers.DbDriversManager
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.H2DbProperties
import com.telsaria.ampjpb.model.dbprop.HsqlFileDbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbprop.MySqlDbProperties
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties
import com.telsaria.ampjpb.model.dbprop.UnknownDbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.CanceledProgressAction
import com.telsaria.ampjpb.util.HProgressManager
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.java.library.JavaLibraryUtil
import com.intellij.java.library.mavenCoordinates
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.InvalidVirtualFileAccessException
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.SemVer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.StringWriter
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.nio.file.Paths
import java.sql.SQLException
import java.util.concurrent.CancellationException
import liquibase.CatalogAndSchema
import liquibase.Contexts
import liquibase.LabelExpression
import liquibase.Liquibase
import liquibase.Scope
import liquibase.command.CommandScope
import liquibase.command.core.InternalDiffChangelogCommandStep
import liquibase.command.core.InternalGenerateChangelogCommandStep
import liquibase.command.core.InternalSnapshotCommandStep
import liquibase.database.Database
import liquibase.diff.compare.CompareControl
import liquibase.diff.output.DiffOutputControl
import liquibase.exception.CommandExecutionException
import liquibase.exception.DatabaseException
import liquibase.exception.LiquibaseException
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.integration.commandline.CommandLineUtils
import liquibase.parser.core.xml.XMLChangeLogSAXParser
import liquibase.resource.ClassLoaderResourceAccessor
import liquibase.resource.CompositeResourceAccessor
import liquibase.resource.FileSystemResourceAccessor

/**
 * Registered as a project service and reached through getInstance; subclasses decide how drivers
 * are loaded and which class loader Liquibase resolves classes from.
 */
abstract class LiquibaseCommandManager(protected val project: Project) {

    /**
     * changeLogPath is relative to changeLogClassPath, which is either a source-root directory or
     * a library jar, so the pair can be handed to a resource accessor rooted there.
     */
    data class ChangeLogInfo(val changeLogPath: String, val changeLogClassPath: String)

    fun runLiquibaseDbCommandProcessor(
            dbProperties: DbProperties,
            action: (database: Database, fileOpener: CompositeResourceAccessor) -> Unit
    ) {
        /**
         * Opens a fresh connection for this single action; the connection is not usable after the
         * action returns.
         */
        LiquibaseDbCommandProcessor(dbProperties).run(action)
    }

    /**
     * Clears every Liquibase lock row so that a stuck lock left by an interrupted run no longer
     * blocks an HSQLDB file database.
     */
    fun cleanDbChangeLogLock(dbProperties: HsqlFileDbProperties) {
        // The HSQLDB driver is loaded explicitly before DbUtils opens the JDBC connection.
        DbDriversManager.getInstance(project).loadDriver(project, "org.hsqldb.jdbc.JDBCDriver")
        val connection = DbUtils.openConnection(project, dbProperties)
        connection.use {
            connection.createStatement().use {
                try {
                    // Deletes all rows without a WHERE clause; any failure is either ignored or
                    // logged, and it is never rethrown to the caller.
                    it.executeUpdate("DELETE FROM $DB_CHANGELOG_TABLE_NAME;")
                } catch (e: Exception) {
                    // A missing lock table means there is nothing to clean
                    if (e is SQLException) {
                        val message = e.message
                        // Matches case-insensitively on both the phrase and the table name, so
                        // other SQL errors that merely mention "not found" are still logged.
                        if (message != null && message.contains("not found", true) && message.contains("DATABASECHANGELOGLOCK", true)) {
                            return
                        }
                    }
                    log.warn("Exception during cleaning DATABASECHANGELOGLOCK", e)
                }
            }
        }
    }

    /**
     * Returns null, after a warning, when the owning source root or library cannot be found; all
     * PSI and VFS access happens inside a read action.
     */
    fun resolveChangeLogInfo(changeLogFile: VirtualFile): ChangeLogInfo? {
        return runReadAction {
            if (changeLogFile.fileSystem is LocalFileSystem) {
                val changeLog = PsiManager.getInstance(project).findFile(changeLogFile) ?: return@runReadAction null
                // Without a source root, the file's own directory becomes the base, so
                // changeLogPath becomes just the file name.
                val sourceRoot = changeLog.sourceRoot ?: changeLog.parent
                if (sourceRoot == null) {
                    log.warn("Unable to find changelog source root.")
                    return@runReadAction null
                }
                // For root /p/src/main/resources and file /p/src/main/resources/db/master.xml this
                // yields "db/master.xml", built with the platform's path separator.
                val changeLogPath = Paths.get(sourceRoot.virtualFile.path).relativize(Paths.get(changeLog.virtualFile.path)).toString()
                val changeLogClassPath = sourceRoot.virtualFile.path

                return@runReadAction ChangeLogInfo(changeLogPath = changeLogPath, changeLogClassPath = changeLogClassPath)

            } else {
                // A file that is not on the local file system is treated as an entry inside a
                // library jar.
                val library = SearchHelper.getInstance(project).findLibraryContainingFile(changeLogFile)
                // Only the library's first class root is used, mapped from its jar-root form to
                // the jar file itself.
                val libraryVirtualFile = library?.getFiles(OrderRootType.CLASSES)?.firstOrNull()?.let {
                    VfsUtil.getVirtualFileForJar(it)
                }

                if (libraryVirtualFile == null) {
                    log.warn("Unable to find changelog owner library.")
                    return@runReadAction null
                }
                // The path is measured from the jar root with '/' separators, e.g.
                // "db/changelog.xml".
                val changeLogPath = VfsUtil.findRelativePath(VfsUtil.getRootFile(changeLogFile), changeLogFile, '/')
                if (changeLogPath == null) {
                    log.warn("Unable to determine changelog path.")
                    return@runReadAction null
                }
                val changeLogClassPath = libraryVirtualFile.path
                return@runReadAction ChangeLogInfo(changeLogPath = changeLogPath, changeLogClassPath = changeLogClassPath)
            }
        }
    }

    /**
     * Applies pending changesets to the live database; null contexts and labels are passed
     * straight to Liquibase, and relative paths resolve against fileSystemBaseDir.
     */
    fun updateUsePluginLiquibase(
            changeLogFile: String,
            dbProperties: DbProperties,
            contexts: String? = null,
            labels: String? = null,
            fileSystemBaseDir: String
    ) {
        LiquibaseDbCommandProcessor(dbProperties, fileSystemBaseDir).run { database, fileOpener ->
            val liquibase = Liquibase(changeLogFile, fileOpener, database)
            liquibase.update(Contexts(contexts), LabelExpression(labels))
        }
    }

    /**
     * Uses the same Liquibase update call but with a writer, so the SQL is collected as text
     * rather than executed, and the rollback in the processor leaves the database untouched.
     */
    fun generateUpdateSql(
            changeLogFile: String,
            dbProperties: DbProperties,
            contexts: String? = null,
            labels: String? = null,
            fileSystemBaseDir: String?
    ): String {
        return StringWriter().use { writer ->
            LiquibaseDbCommandProcessor(dbProperties, fileSystemBaseDir).run { database, fileOpener ->
                val liquibase = Liquibase(changeLogFile, fileOpener, database)
                liquibase.update(Contexts(contexts), LabelExpression(labels), writer)
            }
            // Read after run returns, by which point the connection has already been rolled back
            // and closed.
            writer.toString()
        }
    }

    /**
     * baseDir, when given, roots the file-system accessor; createDatabase overrides it for offline
     * properties that carry an absolute path.
     */
    inner class LiquibaseDbCommandProcessor(
            val dbProperties: DbProperties,
            private val baseDir: String? = null
    ) {
        fun run(action: (database: Database, fileOpener: CompositeResourceAccessor) -> Unit) {
            runWithPluginClassLoader {
                var database: Database? = null
                try {
                    // If creation throws, database stays null and the finally block has nothing to
                    // roll back or close.
                    val pair: Pair<Database, CompositeResourceAccessor> = createDatabase(dbProperties, baseDir)
                    database = pair.first
                    action(pair.first, pair.second)
                } finally {
                    try {
                        // Rollback always comes before close, so nothing the action changed
                        // without committing it itself stays in the database.
                        database?.rollback()
                    } catch (e: DatabaseException) {
                        // A failed rollback is rethrown, but only after the inner finally tries to
                        // close the connection. Like any exception thrown from a finally block, it
                        // replaces whatever the action threw.
                        throw IllegalStateException(LiquibaseResourceBundle.message("problem.rollback.connection"), e)
                    } finally {
                        try {
                            database?.close()
                        } catch (e: DatabaseException) {
                            // A failed close is only logged, so it never hides the action's
                            // outcome.
                            log.warn("The database connection could not be closed properly", e)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null library yields null, while a library without class roots throws; otherwise the result
     * is the absolute local path of its first class root.
     */
    fun getLibraryPath(library: Library?): String? {
        return runReadAction {
            if (library == null) {
                return@runReadAction null
            }
            val files = library.getFiles(OrderRootType.CLASSES)
            val firstOrNull = files.firstOrNull()
                ?: throw IllegalStateException("Liquibase library not found")
            return@runReadAction VfsUtilCore.virtualToIoFile(firstOrNull).absolutePath
        }
    }

    /**
     * The source properties build the reference database and the target properties build the
     * processor's database, so the changelog describes how to turn the target into the source.
     */
    fun generateDiffChangeLogTag(sourceDbProperties: DbProperties, targetDbProperties: DbProperties): XmlTag? {
        return generateChangeLogTag(LiquibaseResourceBundle.message("generate.liquibase.diff.change.log")) { tempChangeLogFile ->
            generateDiffChangeLog(tempChangeLogFile.absolutePath, targetDbProperties) {
                // Builds a separate Database with its own resource accessor; the accessor passed
                // to the lambda is not used here.
                createDatabase(sourceDbProperties).first
            }
        }
    }

    fun generateInitChangeLogTag(dbProperties: DbProperties): XmlTag? {
        return generateChangeLogTag(LiquibaseResourceBundle.message("generate.liquibase.init.change.log")) { tempChangeLogFile ->
            generateInitChangeLog(tempChangeLogFile.absolutePath, dbProperties)
        }
    }

    /**
     * Returns the root tag of the generated XML, or null if the file cannot be found or does not
     * parse as XML.
     */
    private fun generateChangeLogTag(progressTitle: String, generateChangeLogAction: (tempChangeLogFile: File) -> Unit): XmlTag? {
        fun doGenerate(action: (tempChangeLogFile: File) -> Unit): XmlTag? {
            // The timestamp makes the temp-file prefix differ between runs.
            val now = System.currentTimeMillis()
            // The final argument marks the file for deletion at JVM exit, which covers the case
            // where the action throws before the explicit delete below.
            val tmpChangeLogFile = FileUtil.createTempFile("liquibase-change-log-$now", ".xml", true)
            action(tmpChangeLogFile)
            val changeLogTag = getChangeLogTag(tmpChangeLogFile)
            // The root tag has already been obtained, so the file on disk is no longer needed.
            FileUtil.delete(tmpChangeLogFile)
            return changeLogTag
        }
        // Off the UI thread the work runs directly. On the dispatch thread it is wrapped in a
        // synchronous, cancellable progress task, so the UI stays responsive while the database is
        // queried.
        if (!ApplicationManager.getApplication().isDispatchThread) {
            return doGenerate(generateChangeLogAction)
        } else {
            return HProgressManager.getInstance(project).runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<XmlTag?> {
                override val progressTitle: String = progressTitle

                override fun compute(): XmlTag? {
                    return doGenerate(generateChangeLogAction)
                }
            })
        }
    }

    /**
     * Cancellation from the progress dialog turns into a warning notification rather than an
     * exception; any other failure propagates to the caller.
     */
    fun generateSnapshot(outputFile: String, dbProperties: DbProperties) {
        try {
            HProgressManager.getInstance(project).runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<Unit> {
                override val progressTitle: String = LiquibaseResourceBundle.message("generate.liquibase.snapshot")

                override fun compute() {
                    LiquibaseDbCommandProcessor(dbProperties).run { database, _ ->
                        generateSnapshot(outputFile, database)
                    }
                }

                override fun completeIndicatorText(timerIdx: Int): String {
                    // timerIdx is passed into the message bundle text shown on the progress
                    // indicator.
                    return LiquibaseResourceBundle.message("generation.time", timerIdx)
                }
            })
        } catch (e: CancellationException) {
            HNotificationManager.getInstance(project).showNotification(LiquibaseResourceBundle.message("generating.snapshot.canceled"), NotificationType.WARNING)
        }
    }

    /**
     * Takes the snapshot on the given open database and writes it out; it does not close the
     * database.
     */
    fun generateSnapshot(outputFile: String, database: Database) {
        val snapshotCommandResult = generateSnapshot(database)
        saveSnapshot(snapshotCommandResult, outputFile)
    }

    /**
     * Overwrites outputFile with the printed snapshot in UTF-8, creating missing parent
     * directories first.
     */
    fun saveSnapshot(snapshotCommandResult: SnapshotCommandResult, outputFile: String) {
        val text = snapshotCommandResult.print()
        val outputWriter = OutputStreamWriter(getOutputStream(outputFile), StandardCharsets.UTF_8)
        outputWriter.write(text)
        outputWriter.flush()
        outputWriter.close()
    }


    /**
     * Runs a custom-named snapshot command with JSON serialization; the schema argument is null
     * when the database reports no default schema name.
     */
    fun generateSnapshot(database: Database): SnapshotCommandResult {
        val commandScope = CommandScope("jpaInternalSnapshot")
        commandScope.addArgumentValue(InternalSnapshotCommandStep.DATABASE_ARG, database)
        commandScope.addArgumentValue(InternalSnapshotCommandStep.SCHEMAS_ARG, getDbSchemas(database))
        commandScope.addArgumentValue(InternalSnapshotCommandStep.SERIALIZER_FORMAT_ARG, "json")
        val results = commandScope.execute()
        return SnapshotCommandResult(commandScope, results)
    }

    private fun getDbSchemas(database: Database): Array<CatalogAndSchema>? {
        // The default schema name can be null or blank, for example on a database that does not
        // report one.
        val schemaName = database.defaultSchema.schemaName
        if (schemaName.isNullOrBlank()) {
            return null
        }
        // Catalog is left null and the trimmed name is passed through customize, which lets the
        // database adjust the names to its own conventions.
        val schema = CatalogAndSchema(null, schemaName.trim()).customize(database)
        return arrayOf(schema)
    }

    private fun getOutputStream(outputFile: String): OutputStream {
        try {
            FileUtil.createParentDirs(File(outputFile))
            // The second argument false opens the file in truncate mode, so existing content is
            // replaced rather than appended to.
            return FileOutputStream(outputFile, false)
        } catch (e: IOException) {
            // Only logged here; the IOException still reaches the caller.
            log.warn("Could not create output file '$outputFile'.")
            throw e
        }
    }

    /**
     * Produces a changelog that recreates the whole current schema of one database.
     */
    private fun generateInitChangeLog(changeLogFile: String, dbProperties: DbProperties) {
        runWithPluginClassLoader {
            // This database is rolled back and closed here once the changelog is generated.
            val database = createDatabase(dbProperties).first
            try {
                // With every argument null, the compared schemas come from the database's
                // defaults.
                val schemaComparisons = CompareControl.computeSchemas(null, null, null, null, null, null, null, database)
                val finalSchemaComparisons = schemaComparisons.finalSchemaComparisons
                // The three false flags leave catalog, schema and tablespace names out of the
                // generated changesets.
                val diffOutputControl = DiffOutputControl(false, false, false, finalSchemaComparisons)
                doInitToChangeLog(changeLogFile, database, diffOutputControl, finalSchemaComparisons)
            } finally {
                try {
                    // The nested finally makes close run even when rollback throws.
                    database.rollback()
                } finally {
                    database.close()
                }
            }
        }
    }

    /**
     * The reference database is built inside the processor, using its file opener, and is closed
     * after the diff. The command database is rolled back and closed when the processor finishes.
     */
    private fun generateDiffChangeLog(changeLogFile: String, commandDbProperties: DbProperties, referenceDatabaseCreator: (CompositeResourceAccessor) -> Database) {
        // The processor's database is both the source of the schema list and the diff target; the
        // creator's database is the reference.
        LiquibaseDbCommandProcessor(commandDbProperties).run { database, fileOpener ->
            val schemaComparisons = CompareControl.computeSchemas(null, null, null, null, null, null, null, database)
            val finalSchemaComparisons = schemaComparisons.finalSchemaComparisons
            val diffOutputControl = DiffOutputControl(false, false, false, finalSchemaComparisons)
            // The reference database is created only after the schema comparisons are computed,
            // and it is closed even when the diff fails.
            val targetDatabase = referenceDatabaseCreator(fileOpener)
            try {
                doDiffToChangeLog(changeLogFile, targetDatabase, database, diffOutputControl, finalSchemaComparisons)
            } finally {
                targetDatabase.close()
            }
        }
    }

    /**
     * Used when the caller already owns both open databases; this method closes neither of them.
     */
    fun generateDiffChangeLog(changeLogFile: String, referenceDatabase: Database, targetDatabase: Database) {
        val schemaComparisons = CompareControl.computeSchemas(null, null, null, null, null, null, null, targetDatabase)
        // The reference database is checked first, so its schema list wins when both databases are
        // IntelliJ databases.
        val intellijDatabase = referenceDatabase as? IntellijDatabase ?: targetDatabase as? IntellijDatabase
        val finalSchemaComparisons = getSchemaComparisons(intellijDatabase, schemaComparisons.finalSchemaComparisons)

        // When more than one schema is compared, schema names are written into the changesets so
        // that objects in different schemas stay distinct. One comparison plus two IntelliJ
        // schemas gives three entries, so the flag becomes true.
        val isExistsSeveralSchemas = finalSchemaComparisons.size > 1
        val diffOutputControl = DiffOutputControl(false, isExistsSeveralSchemas, false, finalSchemaComparisons)
        doDiffToChangeLog(changeLogFile, referenceDatabase, targetDatabase, diffOutputControl, finalSchemaComparisons)
    }

    private fun doInitToChangeLog(changeLogFile: String, database: Database, diffOutputControl: DiffOutputControl, finalSchemaComparisons: Array<CompareControl.SchemaComparison>) {
        // Uses the first registered name of Liquibase's internal generate-changelog step.
        val scope = CommandScope(InternalGenerateChangelogCommandStep.COMMAND_NAME.first())
        completeGenerateChangelogArguments(scope, database, finalSchemaComparisons, changeLogFile, diffOutputControl)

        try {
            scope.execute()
        } catch (e: CommandExecutionException) {
            // Wrapping the error keeps the thrown type LiquibaseException for callers of both the
            // init and diff paths.
            throw LiquibaseException(e)
        }
    }

    private fun doDiffToChangeLog(changeLogFile: String, referenceDatabase: Database, targetDatabase: Database, diffOutputControl: DiffOutputControl, finalSchemaComparisons: Array<CompareControl.SchemaComparison>) {
        // Uses a custom-named diff command; the target database is its only argument beyond the
        // shared ones.
        val scope = CommandScope("jpaDiffChangelog")
        scope.addArgumentValue(InternalDiffChangelogCommandStep.TARGET_DATABASE_ARG, targetDatabase)
        completeGenerateChangelogArguments(scope, referenceDatabase, finalSchemaComparisons, changeLogFile, diffOutputControl)

        try {
            scope.execute()
        } catch (e: CommandExecutionException) {
            throw LiquibaseException(e)
        }
    }

    /**
     * Shares one argument set between init and diff. The given database is the reference, and the
     * empty snapshot-type array and null filter add no restriction of their own on what is
     * compared.
     */
    private fun completeGenerateChangelogArguments(scope: CommandScope, database: Database, finalSchemaComparisons: Array<CompareControl.SchemaComparison>, changeLogFile: String, diffOutputControl: DiffOutputControl) {
        scope.addArgumentValue(InternalGenerateChangelogCommandStep.REFERENCE_DATABASE_ARG, database)
                .addArgumentValue(InternalDiffChangelogCommandStep.SNAPSHOT_TYPES_ARG, arrayOf<Class<*>?>())
                .addArgumentValue(InternalDiffChangelogCommandStep.COMPARE_CONTROL_ARG, CompareControl(finalSchemaComparisons, null as String?))
                .addArgumentValue(InternalDiffChangelogCommandStep.OBJECT_CHANGE_FILTER_ARG, null)
                .addArgumentValue(InternalDiffChangelogCommandStep.CHANGELOG_FILE_ARG, changeLogFile)
                .addArgumentValue(InternalDiffChangelogCommandStep.DIFF_OUTPUT_CONTROL_ARG, diffOutputControl)
                .addArgumentValue(InternalGenerateChangelogCommandStep.OVERWRITE_OUTPUT_FILE_ARG, false)
        // Liquibase's command output goes to standard out; the changelog itself is written to
        // changeLogFile.
        scope.setOutput(System.out)
    }

    /**
     * Without an IntelliJ database, or with no comparisons, the input array is returned unchanged.
     */
    private fun getSchemaComparisons(intellijDatabase: IntellijDatabase?, schemaComparisons: Array<CompareControl.SchemaComparison>): Array<CompareControl.SchemaComparison> {
        if (intellijDatabase == null) {
            return schemaComparisons
        }
        val currentSchema = schemaComparisons.firstOrNull() ?: return schemaComparisons

        // Adds a comparison for every schema of the IntelliJ database, using the first comparison's catalog
        val spareSchemaComparisons = intellijDatabase.allSchemaNames.map {
            // A catalog missing from the first comparison is replaced by "DEFAULT". With
            // allSchemaNames ["PUBLIC", "SALES"], this adds DEFAULT.PUBLIC→DEFAULT.PUBLIC and
            // DEFAULT.SALES→DEFAULT.SALES.
            val referenceCatalogAndSchema = CatalogAndSchema(currentSchema.referenceSchema?.catalogName ?: "DEFAULT", it)
            val comparedCatalogAndSchema = CatalogAndSchema(currentSchema.referenceSchema?.catalogName ?: "DEFAULT", it)
            CompareControl.SchemaComparison(referenceCatalogAndSchema, comparedCatalogAndSchema)
        }
        // Entries are appended and not deduplicated, so the first comparison's schema may appear
        // twice.
        return schemaComparisons + spareSchemaComparisons
    }

    /**
     * Implemented by subclasses to locate the HSQLDB file relative to the module; null means no
     * path could be resolved.
     */
    abstract fun getHsqlDbAbsolutePath(hsqlFileDbProperties: HsqlFileDbProperties, module: Module): Path?

    fun getChangeLogTag(changeLogFile: File): XmlTag? {
        // Called on a file that was just written outside the IDE, which is why the lookup below
        // refreshes the VFS.
        val psiManager = PsiManager.getInstance(project)
        val changeLogVF = VfsUtil.findFileByIoFile(changeLogFile, true) ?: return null
        // Undo is disabled for the file before its PSI is read.
        UndoUtil.disableUndoFor(changeLogVF)
        return ReadAction.compute<XmlTag?, RuntimeException> {
            val changeLogXml: XmlFile? = psiManager.findFile(changeLogVF) as? XmlFile
            changeLogXml?.rootTag
        }
    }

    /**
     * Searches project sources and libraries for the declared driver class and returns its
     * qualified name, or null when neither it nor the fallback is found.
     */
    fun getDbPropertiesDriverFromProject(dbProperties: DbProperties): String? {
        return runReadAction {
            // Mock and unknown properties have no real driver to look for.
            if (dbProperties is MockDbProperties || dbProperties is UnknownDbProperties) return@runReadAction null
            val allScope = GlobalSearchScope.allScope(project)
            var driverClass: PsiClass? = JavaPsiFacade.getInstance(project).findClass(dbProperties.driver, allScope)
            if (driverClass == null && dbProperties is MySqlDbProperties) {
                // For MySQL properties, the MariaDB driver is accepted when the MySQL driver class
                // is absent.
                driverClass = JavaPsiFacade.getInstance(project).findClass("org.mariadb.jdbc.Driver", allScope)
            }
            driverClass?.qualifiedName
        }
    }

    /**
     * Returns the driver class name to use. The declared exception signals that the driver class
     * could not be loaded.
     */
    @Throws(ClassNotFoundException::class)
    abstract fun loadDbPropertiesDriver(dbProperties: DbProperties): String?

    fun createFileOpener(dbProperties: DbProperties): CompositeResourceAccessor {
        val driver = loadDbPropertiesDriver(dbProperties)
        return createFileOpener(driver, null)
    }

    /**
     * The file-system accessor comes first in the composite, ahead of the class-loader accessor. A
     * blank base dir gets the accessor's default roots.
     */
    fun createFileOpener(driverClass: String?, fileSystemBaseDir: String?): CompositeResourceAccessor {
        val fsOpener = if (fileSystemBaseDir.isNullOrBlank())
            FileSystemResourceAccessor()
        else
            FileSystemResourceAccessor(File(fileSystemBaseDir))
        val clOpener = ClassLoaderResourceAccessor(createClassLoader(driverClass))
        return CompositeResourceAccessor(fsOpener, clOpener)
    }

    /**
     * The default ignores driverClass and uses the plugin's own loader; subclasses can return a
     * loader that can also see the driver.
     */
    open fun createClassLoader(driverClass: String?): ClassLoader {
        return LiquibaseCommandManager::class.java.classLoader
    }

    /**
     * Builds the Database and the accessor it was created with, returned as one pair so callers
     * reuse the same accessor for changelog lookups.
     */
    fun createDatabase(dbProperties: DbProperties, baseDir: String? = null): Pair<Database, CompositeResourceAccessor> {
        // File-based HSQLDB connections are reopened with shutdown=true
        val newDbProperties = if (dbProperties is HsqlFileDbProperties && dbProperties.getConnectionParam("shutdown") != "true") {
            HsqlFileDbProperties().also {
                // For example, "jdbc:hsqldb:file:/d/db;shutdown=false" becomes
                // "jdbc:hsqldb:file:/d/db;shutdown=true". Only URL, user and password carry over
                // to the copy, and the URL must not be null.
                it.url = dbProperties.url!!.replace(";shutdown=false", "") + ";shutdown=true"
                it.setUser(dbProperties.user)
                it.setPassword(dbProperties.password)
            }
        } else if (dbProperties is H2DbProperties) {
            // H2 properties are rewritten by prepareDbProperties, which must return non-null here
            // or this line throws.
            DbProperties.prepareDbProperties(project, dbProperties)!!
        } else {
            dbProperties
        }
        // An offline database's absolute path replaces the caller's baseDir as the file-system
        // root.
        val preparedBaseDir = if (newDbProperties is OfflineDbProperties && newDbProperties.absolutePath != null) {
            newDbProperties.absolutePath
        } else baseDir

        val driverClass = loadDbPropertiesDriver(newDbProperties)
        val fileOpener = createFileOpener(driverClass, preparedBaseDir)
        return createDatabase(fileOpener, newDbProperties, driverClass) to fileOpener
    }

    /**
     * Passes the mock flag from the properties' type and clears the Liquibase tablespace so the
     * created database has no tablespace set.
     */
    private fun createDatabase(fileOpener: CompositeResourceAccessor, dbProperties: DbProperties, driverClassName: String?): Database {
        val database = createDatabase(fileOpener,
                dbProperties.url!!,
                dbProperties.user,
                dbProperties.password,
                driverClassName,
                dbProperties is MockDbProperties
        )

        database.setLiquibaseTablespaceName(null)
        return database
    }

    fun createDatabase(fileOpener: CompositeResourceAccessor,
                       url: String,
                       user: String?,
                       password: String?,
                       driverClassName: String?,
                       isMockDatabase: Boolean = false): Database {
        // A mock database is returned without any connection, URL or driver.
        return if (isMockDatabase) {
            JpaMockDatabase()
        } else {
            // The Scope child binds the class loader for the duration of creation, so Liquibase
            // loads the driver and its services through it.
            val database = Scope.child<Database>(mapOf("classLoader" to createClassLoader(driverClassName))) {
                log.debug("Liquibase database creating: URL - $url; User - $user; Driver class name - $driverClassName")
                CommandLineUtils.createDatabaseObject(
                        fileOpener, url, user, password, driverClassName, null,
                        null, true, true,
                        null, null, null, null,
                        null, null, null
                ) as Database
            }
            // With these false, generated output leaves out the default catalog and schema names.
            database.outputDefaultCatalog = false
            database.outputDefaultSchema = false
            database
        }
    }

    /**
     * Uses the configured version first, then the version detected from the project's library,
     * then the version declared by the bundled XML parser. Text that still fails to parse as
     * SemVer falls back to LATEST_VERSION.
     */
    val liquibaseVersion: SemVer get() {
        val declaredVersion = DatabaseMigrationConfig.getInstance(project).state.liquibaseVersion
        val version = if (!declaredVersion.isNullOrBlank()) declaredVersion else {
            findAutoDetectLiquibaseVersion() ?: getInnerLiquibaseVersion()
        }
        return SemVer.parseFromText(convertVersionToValidSem(version)) ?: SemVer.parseFromText(LATEST_VERSION)!!
    }

    /**
     * Caps the project version at LATEST_VERSION: a project on 4.20.0 gets 4.18.0, while one on
     * 4.5.0 keeps 4.5.0.
     */
    val liquibaseSupportedVersion: SemVer get() {
        val projectVersion = liquibaseVersion
        val maxSupportedVersion = SemVer.parseFromText(LATEST_VERSION)
        return if (maxSupportedVersion != null && !maxSupportedVersion.isGreaterOrEqualThan(projectVersion)) {
            maxSupportedVersion
        } else {
            projectVersion
        }
    }

    private fun getInnerLiquibaseVersion(): String {
        val version = XMLChangeLogSAXParser.getSchemaVersion()
        // The parser may report "latest" instead of a number, and that word is mapped to
        // LATEST_VERSION.
        return if (version == "latest") LATEST_VERSION else version
    }

    /**
     * Pads the text to three parts for SemVer parsing, so "4" becomes "4.0.0" and "4.9" becomes
     * "4.9.0"; texts with three or more parts are returned unchanged.
     */
    private fun convertVersionToValidSem(version: String): String {
        val splitVersions = version.split(".")
        return when {
            splitVersions.size == 1 -> {
                "$version.0.0"
            }
            splitVersions.size == 2 -> {
                "$version.0"
            }
            else -> version
        }
    }

    fun findAutoDetectLiquibaseVersion(): String? {
        return getLiquibaseLibrary()?.version
    }

    /**
     * With no module, the whole project is checked for a liquibase-core jar; otherwise only that
     * module's dependencies are checked.
     */
    fun hasLiquibaseLibrary(module: Module? = null): Boolean {
        return runReadAction {
            if (module == null) {
                JavaLibraryUtil.hasLibraryJar(project, "org.liquibase:liquibase-core")
            } else {
                JavaLibraryUtil.hasLibraryJar(module, "org.liquibase:liquibase-core")
            }
        }
    }

    /**
     * Locates the library that contains Liquibase's command-line main class and reads its version.
     * Returns null if there is no such library, its files are invalid, or it has neither Maven
     * coordinates nor a name.
     */
    fun getLiquibaseLibrary(): LiquibaseLibrary? {
        return runReadAction {
            val library = try {
                LibraryUtil.findLibraryByClass(LIQUIBASE_COMMANDLINE_MAIN_CLASS, project)
            } catch (e: InvalidVirtualFileAccessException) {
                null
            } ?: return@runReadAction null
            val mavenCoordinates = library.mavenCoordinates
            if (mavenCoordinates != null) {
                LiquibaseLibrary(library, mavenCoordinates.version)
            } else {
                val name = library.name
                if (name != null) {
                    val versionDelimiter = if (name.contains(":")) ":" else "-"
                    // Without Maven coordinates the version is read from the library name:
                    // "org.liquibase:liquibase-core:4.17.2" and "liquibase-core-4.17.2" both give
                    // "4.17.2".
                    val liquibaseVersion = name.substringAfterLast(versionDelimiter)
                    LiquibaseLibrary(library, liquibaseVersion)
                } else {
                    null
                }
            }
        }
    }

    class LiquibaseLibrary(val library: Library, val version: String)

    companion object {
        const val LIQUIBASE_COMMANDLINE_MAIN_CLASS = "liquibase.integration.commandline.Main"
        const val DB_CHANGELOG_TABLE_NAME = "DATABASECHANGELOGLOCK"
        /**
         * Serves both as the highest supported version and as the fallback when no version can be
         * parsed.
         */
        private const val LATEST_VERSION = "4.18.0"

        private val log = Logger.getInstance(LiquibaseCommandManager::class.java)
        /**
         * Captures what follows "$" in a type, newDataType or columnDataType attribute value, up
         * to the closing quote; type="${id}" captures "{id}".
         */
        val PROPERTY_TYPE_PATTERN = """(?:type|newDataType|columnDataType)\s*?=\s*?"\$(.+?)"""".toRegex()

        @JvmStatic
        fun getInstance(project: Project): LiquibaseCommandManager {
            return project.getService(LiquibaseCommandManager::class.java)
        }
    }

    class LiquibaseProjectCommandException(message: String) : Exception(message) {
        /**
         * Narrows the inherited nullable message to String; the constructor always passes a
         * non-null message.
         */
        override val message: String
            get() = super.message!!
    }
}

/**
 * Runs [block] with the thread context class loader switched to the class loader of the block itself,
 * restoring the previous one afterwards.
 */
fun <T> runWithPluginClassLoader(block: () -> T): T {
    val classLoader = Thread.currentThread().contextClassLoader
    try {
        // The lambda's class is defined by the loader of the code that wrote it, so calls from
        // within this plugin run under the plugin's loader.
        Thread.currentThread().contextClassLoader = block.javaClass.classLoader
        return block()
    } finally {
        // Restored in finally, so an exception from the block cannot leave the thread on the
        // swapped loader.
        Thread.currentThread().contextClassLoader = classLoader
    }
}
