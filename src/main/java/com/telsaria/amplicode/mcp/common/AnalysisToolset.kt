/*
 * Exposes two tools that report problems from the IDE: one reads highlighting results for chosen
 * project files, the other runs a build and turns compiler messages into a problem list. Before
 * reading highlights, the file tool calls awaitExternalChangesAndIndexing. That call refreshes the
 * VFS from disk, commits documents and waits for indexing, in that order. createFileProblem then
 * turns each highlight into a 1-based line and column. The build tool listens on the application
 * and project message buses while the build runs. It joins what they report with the build result
 * to set a success flag, adding an ERROR entry of its own when a failure carries none.
 */
package com.telsaria.amplicode.mcp.common

import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpParamAliases
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.callId
import com.telsaria.mcp.server.util.getProjectDirectory
import com.telsaria.mcp.server.util.mcpFail
import com.telsaria.mcp.server.util.project
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.compiler.server.BuildManagerListener
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.compiler.CompilationStatusListener
import com.intellij.openapi.compiler.CompileContext
import com.intellij.openapi.compiler.CompilerMessageCategory
import com.intellij.openapi.compiler.CompilerTopics
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskManager
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable
import org.jetbrains.concurrency.await

class AnalysisToolset : McpToolset {
    /**
     * Puts both tools in the PROJECT category of the MCP server.
     */
    override val category: McpToolCategory = McpToolCategory.PROJECT

    /**
     * One highlight, as severity name, description, full text of the line where it starts, and
     * 1-based line and column.
     */
    @Serializable
    class FileProblem(
        val severity: String,
        val description: String,
        val lineContent: String,
        val line: Int,
        val column: Int
    )

    @McpTool("analyze_files")
    @McpDescription(
        """
        |Analyzes files for errors and warnings using inspections.
        |
        |When to use:
        |- After editing files to check for introduced errors
        |- To validate code before committing
        |
        |Note: Only analyzes files within the project. Lines and columns are 1-based.
    """
    )
    /**
     * The timeout covers all files together, not each one, and its default grows with the list:
     * three files give 30000 ms. An empty list fails before any refresh or indexing wait.
     */
    suspend fun getFileProblems(
        files: List<String>,
        @McpDescription("Whether to include only errors or include both errors and warnings") errorsOnly: Boolean = true,
        @McpDescription("Timeout in milliseconds") @McpParamAliases(names = ["timeoutMs"]) timeout: Int = 10_000 * files.size,
    ): FileProblemsResults {
        val project = currentCoroutineContext().project
        if (files.isEmpty()) mcpFail("List of files is empty")

        /**
         * Runs before the timeout block, so the VFS refresh and indexing wait do not use up the
         * analysis timeout.
         */
        awaitExternalChangesAndIndexing(project)

        val projectDir = project.getProjectDirectory()
        val results: List<FileProblemsResult>? = withTimeoutOrNull(timeout.milliseconds) {
            files.map { filePath ->
                val path = projectDir.resolve(filePath).normalize()
                if (!path.startsWith(projectDir)) {
                    mcpFail("File `$filePath` is outside of the project")
                }
                // Refreshing while looking up lets a file just written to disk be found.
                val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)
                    ?: mcpFail("File `$filePath` not found")
                // Reading the document and its highlights needs a read action.
                val errors = readAction {
                    val document = FileDocumentManager.getInstance().getDocument(virtualFile)
                        ?: mcpFail("Cannot read file `$filePath`")
                    // errorsOnly keeps only ERROR; otherwise WARNING is the lower bound, so errors
                    // are still included.
                    val minSeverity = if (errorsOnly) HighlightSeverity.ERROR else HighlightSeverity.WARNING
                    val fileProblems = mutableListOf<FileProblem>()
                    // Walks the highlights held for the document over its whole text range.
                    // Returning true from the processor keeps the walk going so every match is
                    // added.
                    DaemonCodeAnalyzerEx.processHighlights(document, project, minSeverity, 0, document.textLength) { info ->
                        fileProblems.add(createFileProblem(document, info))
                        true
                    }
                    fileProblems
                }
                // The list is named errors even when warnings are included.
                FileProblemsResult(filePath, errors)
            }
        }
        /**
         * A null result means the timeout fired, and results from files already processed are
         * dropped.
         */
        if (results == null) {
            mcpFail("Analyze timed out after ${timeout.milliseconds}")
        }
        return FileProblemsResults(results)
    }

    @Serializable
    class FileProblemsResult(
        val filePath: String,
        val errors: List<FileProblem>
    )

    @Serializable
    class FileProblemsResults(
        val problems: List<FileProblemsResult>
    )

    /**
     * Only ERROR and WARNING are used as kinds in this file, stored as their name strings.
     */
    @Serializable
    enum class Kind { ERROR, WARNING, INFO, STATISTICS, SIMPLE }

    /**
     * Every ProjectProblem built in this file leaves group, description, line and column null.
     */
    @Serializable
    data class ProjectProblem(
        val message: String,
        val kind: String?,
        val group: String?,
        val description: String?,
        val file: String?,
        val line: Int?,
        val column: Int?
    )

    @Serializable
    data class BuildProjectResult(
        val isSuccess: Boolean,
        val problems: List<ProjectProblem>
    )

    @McpTool("rebuild_project")
    @McpDescription(
        """
        |Builds the project and returns compilation errors.
        |
        |When to use:
        |- After editing code to verify it compiles
        |- Before analyze_files if project uses code generators (OpenAPI, etc.)
        |- To get detailed compilation error messages
        |
        |Options: rebuild=true for full rebuild and ensure code generation (e.g., OpenAPI), filesToRebuild for specific files.
        |
        |Returns: isSuccess flag and list of problems with file locations.
    """
    )
    /**
     * Subscribes to build events, starts either a file compile or a module or project build task,
     * waits for it, then joins the collected messages with the result. filesToRebuild takes
     * precedence, and then rebuild only picks incremental or full mode.
     */
    suspend fun buildProject(
        @McpDescription("Whether to perform full rebuild the project. Effective only when `filesToRebuild` is not specified.")
        rebuild: Boolean = true,
        @McpDescription("If specified, only compile files with the specified paths. Paths are relative to the project root.")
        filesToRebuild: List<String>? = null,
        @McpDescription(
            """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null,
        @McpDescription("Timeout in milliseconds")
        @McpParamAliases(names = ["timeoutMs"])
        timeout: Int = 300_000,
    ): BuildProjectResult {
        val project = currentCoroutineContext().project
        val projectDirectory = project.getProjectDirectory()
        // The call id goes into the ProjectTaskContext of the build run.
        val callId = currentCoroutineContext().callId
        // A thread-safe list, because the listener callbacks may add entries on a thread other
        // than the coroutine's.
        val problems = CopyOnWriteArrayList<ProjectProblem>()
        // Completed by compilationFinished once that build's messages have been copied into
        // problems.
        val buildFinished = CompletableDeferred<Unit>()
        // Mutable holder so the anonymous listener can set a flag the coroutine reads afterwards.
        val buildStarted = Ref.BooleanRef()

        // The timeout spans the module lookup, subscriptions, the build and the wait for messages.
        val buildResult = withTimeoutOrNull(timeout.milliseconds) {
            // An unknown module name fails at once rather than falling back to the whole project.
            val module = moduleName?.let { name ->
                ModuleManager.getInstance(project).findModuleByName(name)
                    ?: mcpFail("Module `$name` not found. Use get_project_summary to get the list of available modules")
            }
            // Build manager events arrive on the application bus, and compilation status arrives
            // on the project bus, so both are connected.
            val appConnection = ApplicationManager.getApplication().messageBus.connect()
            val projectConnection = project.messageBus.connect()
            try {
                appConnection.subscribe(
                    BuildManagerListener.TOPIC,
                    object : BuildManagerListener {
                        override fun buildStarted(eventProject: Project, sessionId: UUID, isAutomake: Boolean) {
                            // The application bus carries builds of every open project, so only
                            // this project's builds set the flag.
                            if (eventProject == project) {
                                buildStarted.element = true
                            }
                        }
                    }
                )
                // Compiler messages are collected only for builds that report through the compiler topic
                projectConnection.subscribe(
                    CompilerTopics.COMPILATION_STATUS,
                    object : CompilationStatusListener {
                        override fun compilationFinished(
                            aborted: Boolean,
                            errors: Int,
                            warnings: Int,
                            compileContext: CompileContext
                        ) {
                            // Only ERROR and WARNING messages are copied, and other categories are
                            // skipped.
                            for (category in listOf(CompilerMessageCategory.ERROR, CompilerMessageCategory.WARNING)) {
                                for (message in compileContext.getMessages(category)) {
                                    // A file under the project becomes relative, for example
                                    // /proj/src/A.kt gives src/A.kt. Other files stay absolute,
                                    // and messages without a file give null.
                                    val filePath = message.virtualFile?.toNioPath()?.let { path ->
                                        if (path.startsWith(projectDirectory)) projectDirectory.relativize(path).toString()
                                        else path.toString()
                                    }
                                    problems += ProjectProblem(
                                        message = message.message,
                                        kind = if (category == CompilerMessageCategory.ERROR) Kind.ERROR.name else Kind.WARNING.name,
                                        group = null,
                                        description = null,
                                        file = filePath,
                                        line = null,
                                        column = null
                                    )
                                }
                            }
                            // Signalled after all messages are added, so the waiter sees the full
                            // list. Later completions of an already completed deferred have no
                            // effect.
                            buildFinished.complete(Unit)
                        }
                    }
                )

                val taskManager = ProjectTaskManager.getInstance(project)
                val promise = if (filesToRebuild != null) {
                    // Paths that cannot be found are dropped without a message.
                    val virtualFiles = filesToRebuild.mapNotNull { path ->
                        LocalFileSystem.getInstance().refreshAndFindFileByNioFile(projectDirectory.resolve(path))
                    }
                    taskManager.compile(*virtualFiles.toTypedArray())
                } else {
                    // The incremental flag is !rebuild, so rebuild=true asks for a full,
                    // non-incremental build.
                    val task = if (module != null) taskManager.createModulesBuildTask(module, !rebuild, true, true)
                    else taskManager.createAllModulesBuildTask(!rebuild, project)
                    taskManager.run(ProjectTaskContext(callId), task)
                }
                // The task promise can resolve before compilationFinished delivers messages. So
                // when a build start was seen, the code waits for that signal too.
                val result = promise.await()
                // Without a start event, no compilationFinished is expected, and waiting would
                // only run into the timeout.
                if (buildStarted.element) {
                    buildFinished.await()
                }
                result
            } finally {
                // Runs on success, failure, cancellation or timeout, so listeners never outlive
                // the call.
                appConnection.disconnect()
                projectConnection.disconnect()
            }
        }

        // Also reached when the timeout fires before any build start event. The note has a null
        // kind, so it never counts as an error below.
        if (!buildStarted.element) {
            problems += ProjectProblem(
                message = "The project has limited build diagnostics functionality. Build messages cannot be collected.",
                kind = null,
                group = null,
                description = null,
                file = null,
                line = null,
                column = null
            )
        }

        // Success needs four things: a result within the timeout, a build that was not aborted,
        // no errors in that result, and no collected ERROR message.
        val isSuccess = buildResult != null && !buildResult.isAborted && !buildResult.hasErrors() && problems.none { it.kind == Kind.ERROR.name }
        // A failed build always returns at least one ERROR entry. A null result means the timeout
        // fired, an aborted result means the build was cancelled, and anything else is a failure
        // with no message.
        if (!isSuccess && problems.none { it.kind == Kind.ERROR.name }) {
            // With the default timeout, the first message reads "Build did not finish within
            // 300000 ms and was aborted."
            val reason =
                if (buildResult == null)
                    "Build did not finish within $timeout ms and was aborted."
                else if (buildResult.isAborted)
                    "Build was cancelled or aborted before it finished."
                else
                    "Build failed, but the build system reported no specific error message. Inspect the build output manually."
            problems +=
                ProjectProblem(
                    message = reason,
                    kind = Kind.ERROR.name,
                    group = null,
                    description = null,
                    file = null,
                    line = null,
                    column = null
                )
        }
        // The returned list holds compiler messages, then any note about limited diagnostics, then
        // any added failure reason.
        return BuildProjectResult(
            isSuccess = isSuccess,
            problems = problems,
        )
    }

    /**
     * Force-refresh the VFS for the project content roots and the project directory,
     * commit all documents and wait for indexing to complete.
     */
    suspend fun awaitExternalChangesAndIndexing(project: Project) {
        // Syncs the IDE state with the disk so later reads see current files and complete indexes.
        // Each step waits for the previous one.
        val dumbService = DumbService.getInstance(project)
        val localFileSystem = LocalFileSystem.getInstance()
        val projectDir = project.getProjectDirectory()
        val contentRoots = ProjectRootManager.getInstance(project).contentRoots
        // If the project directory is not found, only the content roots are refreshed.
        val projectDirVirtualFile = localFileSystem.refreshAndFindFileByNioFile(projectDir)

        // Wait for the on-disk changes to be reflected in the VFS
        suspendCancellableCoroutine<Unit> { cont ->
            val toMarkDirty = contentRoots.toMutableList()
            // The project directory is added because files under it may lie outside every content
            // root.
            if (projectDirVirtualFile != null) {
                toMarkDirty.add(projectDirVirtualFile)
            }
            // Mark dirty once (and ensure VFS notices), then refresh
            VfsUtil.markDirty(true, true, *toMarkDirty.toTypedArray())
            // The refresh runs asynchronously and recursively. Its completion callback resumes the
            // coroutine, so this step finishes only when the refresh has.
            LocalFileSystem.getInstance().refreshFiles(toMarkDirty, /*async*/true, /*recursive*/true) { cont.resume(Unit) }
        }

        // Commit document changes before waiting for smart mode
        edtWriteAction {
            // Committing needs a write action on the EDT, and afterwards PSI matches the document
            // text that highlights are read against.
            PsiDocumentManager.getInstance(project).commitAllDocuments()
        }

        // Wait for any ongoing indexing to finish
        suspendCancellableCoroutine<Unit> { cont ->
            dumbService.runWhenSmart { cont.resume(Unit) }
        }
    }

    private fun createFileProblem(document: Document, info: HighlightInfo): FileProblem {
        val startLine = document.getLineNumber(info.startOffset)
        val startLineOffset = document.getLineStartOffset(startLine)
        val endLineOffset = document.getLineEndOffset(startLine)
        val lineContent = document.getText(TextRange(startLineOffset, endLineOffset))
        val column = info.startOffset - startLineOffset

        return FileProblem(
            info.severity.name,
            info.description,
            lineContent,
            startLine + 1,
            column + 1
        )
    }

    /**
     * Serializable shapes for module and dependency listings, each list wrapped in a result
     * object.
     */
    @Serializable
    data class ModuleInfo(
        val name: String,
        val type: String
    )

    @Serializable
    data class ProjectModulesResult(
        val modules: List<ModuleInfo>
    )

    @Serializable
    data class DependencyInfo(
        val name: String
    )

    @Serializable
    data class ProjectDependenciesResult(
        val dependencies: List<DependencyInfo>
    )
}
