/*
 * Builds and launches a Liquibase command-line run of a changelog against a database, leaving
 * subclasses to supply the changelog, database, module and the way the process is executed. run
 * resolves the changelog info and driver on the EDT and returns a LaunchError if either is
 * missing. It then assembles the Liquibase arguments: driver, changelog, connection, optional
 * labels, contexts and log level, and finally the main command. createCommandLine puts the JDK's
 * java binary, the -D system properties and the Liquibase Main class in front of those arguments,
 * passes the classpath through the CLASSPATH environment variable and picks a work directory.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampintellij.EDT
import com.telsaria.ampintellij.UseCase
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager.LiquibaseProjectCommandException
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.HsqlFileDbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.sourceRoot
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.LibraryOrderEntry
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import kotlinx.coroutines.withContext
import org.jetbrains.jps.model.java.JavaResourceRootType
import java.io.File
import java.util.concurrent.CompletableFuture

abstract class LiquibaseUpdateProcess(val project: Project) : UseCase<LiquibaseUpdateResult> {

    /**
     * Per-project manager used here for changelog and driver lookup, HSQL lock cleanup and
     * locating the Liquibase library.
     */
    private val commandManager = LiquibaseCommandManager.getInstance(project)

    /**
     * Each entry is turned into a -Dkey=value JVM argument; empty by default.
     */
    open val properties: Map<String, String>
        get() = mapOf()

    abstract val changeLogFile: VirtualFile
    abstract val dbProperties: DbProperties
    abstract val module: Module
    open val labels: String?
        get() = null
    open val contexts: String?
        get() = null
    open val logLevel: LogLevel?
        get() = null

    override suspend fun run(): LiquibaseUpdateResult = withContext(EDT) {
        val changeLogInfo = commandManager.resolveChangeLogInfo(changeLogFile)
            ?: return@withContext LiquibaseUpdateResult.LaunchError(
                LiquibaseResourceBundle.message("unable.to.resolve.changelog.info")
            )
        val driver = commandManager.getDbPropertiesDriverFromProject(dbProperties)
            ?: return@withContext LiquibaseUpdateResult.LaunchError(
                "Driver class '${dbProperties.driver}' not found in project"
            )

        // All options are collected before liquibaseMainCommand is appended, so they come ahead of
        // the command on the command line.
        val commands = ArrayList<String>()
        commands.add("--driver")
        commands.add(driver)
        commands.add("--changeLogFile")
        commands.add(changeLogInfo.changeLogPath)
        initDbPropertiesConditions(dbProperties, commands)

        // The open property is read once into a local so the null check and the add see the same
        // value and the smart cast holds.
        val labels = labels
        if (!labels.isNullOrEmpty()) {
            commands.add("--labels")
            commands.add(labels)
        }

        val contexts = contexts
        if (!contexts.isNullOrEmpty()) {
            commands.add("--contexts")
            commands.add(contexts)
        }

        val logLevel = logLevel
        // The enum constant's name is passed as the option value exactly as declared.
        if (logLevel != null) {
            commands.add("--logLevel")
            commands.add(logLevel.name)
        }

        commands.add(liquibaseMainCommand)

        (dbProperties as? HsqlFileDbProperties)?.let {
            // For file-based HSQL databases the command manager cleans the changelog lock before
            // the process is started.
            commandManager.cleanDbChangeLogLock(it)
        }

        // A LiquibaseProjectCommandException from building or executing the command line becomes a
        // LaunchError carrying its message; other exceptions propagate to the caller.
        return@withContext try {
            val commandLine = createCommandLine(commands, listOf(changeLogInfo.changeLogClassPath))
            executeCommandLine(commandLine)
        } catch (e: LiquibaseProjectCommandException) {
            LiquibaseUpdateResult.LaunchError(e.message)
        }
    }

    abstract suspend fun executeCommandLine(commandLine: GeneralCommandLine): LiquibaseUpdateResult

    open val liquibaseMainCommand: String
        get() = "update"

    /**
     * Appends the connection options, switching to the --reference variants when isReferenceUrl is
     * true so the same properties can describe the reference database. url must be non-null or the
     * !! throws. Empty user or password adds no option at all.
     */
    fun initDbPropertiesConditions(dbProperties: DbProperties, commands: MutableList<String>, isReferenceUrl: Boolean = false) {
        commands.add(if (isReferenceUrl) "--referenceUrl" else "--url")
        // File-based HSQL databases must be shut down so Liquibase releases the files
        if (dbProperties is HsqlFileDbProperties) {
            // Example: jdbc:hsqldb:file:/tmp/db is passed as
            // jdbc:hsqldb:file:/tmp/db;shutdown=true, while a URL that already contains the suffix
            // is passed unchanged.
            if (!dbProperties.url!!.contains(";shutdown=true")) {
                commands.add(dbProperties.url!! + ";shutdown=true")
            } else {
                commands.add(dbProperties.url!!)
            }
        } else {
            commands.add(dbProperties.url!!)
        }

        val dbUser = dbProperties.user
        if (dbUser.isNotEmpty()) {
            commands.add(if (isReferenceUrl) "--referenceUsername" else "--username")
            commands.add(dbUser)
        }

        val dbPass = dbProperties.password
        if (dbPass.isNotEmpty()) {
            commands.add(if (isReferenceUrl) "--referencePassword" else "--password")
            commands.add(dbPass)
        }
    }

    @Throws(LiquibaseProjectCommandException::class)
    private fun createCommandLine(
        params: Collection<String>,
        additionalClassPath: Collection<String> = listOf()
    ): GeneralCommandLine {
        // The java binary is taken from the project SDK's home path, so without a project SDK
        // nothing is launched.
        val jdkHome = ProjectRootManager.getInstance(project).projectSdk?.homePath
            ?: throw LiquibaseProjectCommandException("Project JDK not specified")

        val library = commandManager.getLiquibaseLibrary()
        val liquibaseLibPath = commandManager.getLibraryPath(library?.library)
            ?: throw LiquibaseProjectCommandException("Liquibase library not found")

        // Module library jars, the Liquibase jar, extra entries and resource roots
        val moduleClassPath = ModuleRootManager.getInstance(module)
            .orderEntries
            .filterIsInstance<LibraryOrderEntry>()
            .mapNotNull { orderEntry ->
                orderEntry.library?.getFiles(OrderRootType.CLASSES)?.firstOrNull()
                    ?.let { VfsUtil.getVirtualFileForJar(it) }
                    ?.canonicalPath
            }
            .toCollection(LinkedHashSet())
            .apply {
                // Insertion order puts module libraries first (only the first classes root of
                // each), then the Liquibase jar, the changelog classpath entries and the resource
                // roots. The set drops duplicates, so an entry seen earlier keeps its earlier
                // position.
                add(liquibaseLibPath)
                addAll(additionalClassPath)
                ModuleRootManager.getInstance(module)
                    .getSourceRoots(JavaResourceRootType.RESOURCE)
                    .mapNotNull { it.canonicalPath }
                    .also { addAll(it) }
            }
            .joinToString(File.pathSeparator)

        // Each entry becomes one -Dkey=value token, and each token is passed as its own argument;
        // with no entries the list is empty and adds nothing.
        val properties = properties.entries.map {
            "-D${it.key}=${it.value}"
        }

        // Resulting layout: java, any -D properties, the Main class, then the Liquibase options
        // and command appended below.
        val commands = listOf(
            "$jdkHome/bin/java",
            *properties.toTypedArray(),
            "liquibase.integration.commandline.Main"
        )
            .filter { it.isNotEmpty() }
            .toMutableList()

        commands.addAll(params)

        // The PSI lookup runs inside a read action. The work directory is the changelog's source
        // root, or null when the file has no PSI file or source root.
        val workDir = ReadAction.compute<File?, RuntimeException> {
            PsiManager.getInstance(project).findFile(changeLogFile)
                ?.let { it.sourceRoot }
                ?.let { VfsUtil.virtualToIoFile(it.virtualFile) }
        }
        // Stderr is merged into stdout, and the classpath reaches the JVM through the environment
        // rather than through a -cp argument.
        return GeneralCommandLine(commands)
            .withRedirectErrorStream(true)
            .withEnvironment(ENVIRONMENT_CLASSPATH, moduleClassPath)
            .withWorkDirectory(workDir)
    }

    protected open fun modifyCommandsList(commands: MutableList<String>) {

    }

    override fun launch(): CompletableFuture<LiquibaseUpdateResult> = super.launch()

    companion object {
        // Name of the environment variable that carries the assembled classpath to the launched
        // JVM.
        const val ENVIRONMENT_CLASSPATH = "CLASSPATH"

    }
}
