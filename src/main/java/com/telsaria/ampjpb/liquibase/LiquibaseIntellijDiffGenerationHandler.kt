/*
 * Generates a Liquibase diff changelog between a live database built from dbProperties and a
 * second database tied to a generation context, and returns the changelog's root XML tag. run
 * creates and registers the context, has doRun produce the file, inserts any properties the
 * context collected, and unregisters the context in a finally block. Subclasses supply the context
 * through createContext and may override the progress caption and how properties are inserted.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.CanceledProgressAction
import com.telsaria.ampjpb.util.HProgressManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.xml.XmlTag

import java.io.File

import liquibase.database.Database
import liquibase.exception.DatabaseException
import liquibase.resource.CompositeResourceAccessor

abstract class LiquibaseIntellijDiffGenerationHandler(
        protected val project: Project,
        protected val dbProperties: DbProperties,
        protected val changelogFilePath: String? = null) {

    protected val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
    protected val contextRegistry = LiquibaseGenerationContextRegistry.getInstance()

    /**
     * In unit test mode run skips the progress wrapper and calls doRun on the current thread.
     */
    protected val testMode = ApplicationManager.getApplication().isUnitTestMode

    protected open val progressCaption = LiquibaseResourceBundle.message("generate.diff.changes")

    protected abstract fun createContext(): LiquibaseGenerationContext

    open fun run(): XmlTag? {
        val context = createContext()
        contextRegistry.registerContext(context)
        val changeLogFile: File

        try {
            // Generation runs inline in tests or off the dispatch thread. On the dispatch thread
            // it runs synchronously behind a cancelable progress showing progressCaption.
            changeLogFile = if (testMode || !ApplicationManager.getApplication().isDispatchThread) {
                doRun(context)
            } else {
                HProgressManager.getInstance(project).runProcessWithCanceledProgressSynchronously(
                        object : CanceledProgressAction<File> {
                            override val progressTitle = progressCaption
                            override fun compute() = doRun(context)
                            override fun completeIndicatorText(timerIdx: Int) =
                                    LiquibaseResourceBundle.message("generation.time", timerIdx)
                        })
            }

            val properties = context.liquibaseProperties
            // Properties are inserted only when the context collected some. The tag is read again
            // afterwards so the returned tag includes them.
            if (properties.isNotEmpty()) {
                // The non-null assertion throws if no changelog tag can be read from the generated
                // file.
                val changeLogTag = runReadAction { liquibaseCommandManager.getChangeLogTag(changeLogFile)!! }
                WriteCommandAction.writeCommandAction(project).run<RuntimeException> { insertProperties(changeLogTag, properties) }
            }
            return runReadAction { liquibaseCommandManager.getChangeLogTag(changeLogFile) }
        } finally {
            // Because this runs in finally, the context leaves the registry even when generation
            // fails or is cancelled.
            contextRegistry.unregisterContext(context)
        }
    }

    /**
     * Runs inside a read action and the plugin class loader. The private use helper rolls back and
     * closes the real database after generation.
     */
    protected fun doRun(context: LiquibaseGenerationContext): File = runReadAction {
        runWithPluginClassLoader {
            liquibaseCommandManager.createDatabase(dbProperties).first.use { rdbmsDatabase ->
                val intellijDatabase = createDatabase(context, liquibaseCommandManager.createFileOpener(dbProperties))
                val changeLogFile: File
                // A given path is reused and created empty if missing. Otherwise a temp file named
                // with the current millis is created and marked to delete on exit.
                if (changelogFilePath != null) {
                    changeLogFile = File(changelogFilePath).also {
                        if (!it.exists()) it.createNewFile()
                    }
                } else {
                    changeLogFile = FileUtil.createTempFile("liquibase-change-log-" + System.currentTimeMillis(), ".xml", true)
                }

                liquibaseCommandManager.generateDiffChangeLog(changeLogFile.absolutePath, intellijDatabase, rdbmsDatabase)
                changeLogFile
            }
        }
    }

    protected open fun insertProperties(xmlTag: XmlTag, properties: Set<LiquibaseProperty>) {
        val changeLog = DatabaseChangeLogService.getDomElement(xmlTag) ?: return

        for (property in properties) {
            // Passing the current property count as the index appends each property after the
            // existing ones, in the set's iteration order.
            changeLog.addProperty(changeLog.properties.size).apply {
                name.value = property.name
                value.value = property.value
                dbms.value = property.dbms
            }
        }
    }

    protected fun createDatabase(context: LiquibaseGenerationContext, fileOpener: CompositeResourceAccessor): Database {
        // Carries the context id in the URL. For example, id 7 gives "jpab?generationContext=7".
        val referenceUrl = "jpab?generationContext=" + context.id
        return liquibaseCommandManager.createDatabase(fileOpener, referenceUrl, null, null, null)
    }

    // Runs the action, then rolls back and closes the database whatever the outcome
    private fun <T> Database.use(action: (Database) -> T): T = try {
        action(this)
    } finally {
        try {
            this.rollback()
        } catch (e: DatabaseException) {
            // A rollback failure is rethrown and replaces any exception from the action. Close is
            // still attempted by the nested finally.
            throw IllegalStateException(LiquibaseResourceBundle.message("problem.rollback.connection"), e)
        } finally {
            try {
                this.close()
            } catch (e: DatabaseException) {
                // Close failures are only logged, so they never hide the action's result.
                Logger.getInstance(Database::class.java).warn("The database connection could not be closed properly", e)
            }
        }
    }
}
