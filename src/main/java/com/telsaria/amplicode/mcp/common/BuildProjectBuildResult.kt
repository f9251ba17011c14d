/*
 * Runs an IDE project build, returns its task result and collects the errors and warnings it
 * reports. A listener on the build view adds problems to the shared list, sets buildStarted on a
 * start event and completes buildFinished on a finish event. The listener stays registered until
 * the calling scope ends. The build task covers specific files, one named module or all modules.
 * After the task promise resolves, the function also waits for the finish event if a start event
 * was seen, so the problem list is complete on return.
 */
package com.telsaria.amplicode.mcp.common

import com.telsaria.amplicode.mcp.findHModule
import com.telsaria.amplicode.mcp.resolveInProject
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.mcp.server.util.mcpFail
import com.telsaria.mcp.server.util.relativizeIfPossible
import com.intellij.build.BuildViewManager
import com.intellij.build.events.BuildIssueEvent
import com.intellij.build.events.FileMessageEvent
import com.intellij.build.events.FinishBuildEvent
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.StartBuildEvent
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.concurrency.waitForPromise
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskManager
import com.intellij.task.impl.ProjectTaskManagerImpl
import com.intellij.util.asDisposable
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.concurrency.await

private suspend fun CoroutineScope.buildProjectBuildResult(
    rebuild: Boolean,
    filesToRebuild: List<String>?,
    project: Project,
    moduleName: String?,
    callId: Int?,
    buildStarted: Ref.BooleanRef,
    buildFinished: CompletableDeferred<Unit>,
    timeout: Int,
    problems: CopyOnWriteArrayList<AnalysisToolset.ProjectProblem>,
    projectDirectory: Path,
): ProjectTaskManager.Result {
    // A full rebuild without a file list first asks the build system to build, waiting at most
    // timeout milliseconds; for example, 60000 waits up to one minute.
    if(rebuild && filesToRebuild.isNullOrEmpty()) {
        try {
            val modules = if (moduleName.isNullOrEmpty()) {
                ProjectUtil.getModules(project).toList()
            } else {
                readAction { findHModule(project, moduleName) }.getIdeaModules()
            }

            // Only the first module that maps to a build-system module is built; if none maps,
            // promise is null and nothing is awaited.
            val promise = modules.firstNotNullOfOrNull {
                BuildSystemModuleProvider.getBuildSystemModule(it)
            }?.build()
            promise?.waitForPromise(timeout.toDuration(DurationUnit.MILLISECONDS))
        } catch (e: Throwable) {
            // a failed build-system build is ignored; the project task below still runs
        }
    }
    val buildViewManager = project.serviceAsync<BuildViewManager>()
    // asDisposable ties the listener to this coroutine scope, so it is removed once the scope
    // completes.
    buildViewManager.addListener({ id, buildEvent ->
        when (buildEvent) {
            is StartBuildEvent -> {
                buildStarted.element = true
            }

            is FileMessageEvent -> {
                // Only errors and warnings become problems; severity holds the kind name, such as
                // ERROR.
                if (buildEvent.kind == MessageEvent.Kind.ERROR || buildEvent.kind == MessageEvent.Kind.WARNING) {
                    // The file is relativized to the project directory only when the VFS finds it;
                    // otherwise it stays null.
                    val problem = AnalysisToolset.ProjectProblem(
                        description = buildEvent.message,
                        severity = buildEvent.kind.name,
                        category = buildEvent.group,
                        message = buildEvent.description,
                        file = buildEvent.filePosition.file?.toPath()
                            ?.let { filePath ->
                                VirtualFileManager.getInstance().findFileByNioPath(filePath)
                            }
                            ?.let { virtualFile ->
                                projectDirectory.relativizeIfPossible(virtualFile)
                            },
                        line = buildEvent.filePosition.startLine,
                        column = buildEvent.filePosition.startColumn
                    )
                    problems.add(problem)
                }
            }

            is BuildIssueEvent -> {
                if (buildEvent.kind == MessageEvent.Kind.ERROR || buildEvent.kind == MessageEvent.Kind.WARNING) {
                    // Issue events carry no position, so file, line and column are null, and the
                    // message falls back to the issue's own description.
                    val problem = AnalysisToolset.ProjectProblem(
                        description = buildEvent.message,
                        severity = buildEvent.kind.name,
                        category = buildEvent.group,
                        message = buildEvent.description ?: buildEvent.issue.description,
                        file = null,
                        line = null,
                        column = null
                    )
                    problems.add(problem)
                }
            }

            is FinishBuildEvent -> {
                // Completing an already completed deferred has no effect, so repeated finish
                // events do no harm.
                buildFinished.complete(Unit)
            }
        }

    }, asDisposable())

    // A file list takes precedence over moduleName; without one, the named module or all modules
    // are built.
    val task = if (filesToRebuild.isNullOrEmpty()) {
        if (!moduleName.isNullOrEmpty()) {
            readAction {
                val hModule = findHModule(project, moduleName)
                // !rebuild requests an incremental build, so rebuild=true forces a full build of
                // the chosen modules.
                ProjectTaskManager.getInstance(project)
                    .createModulesBuildTask(hModule.getIdeaModules().toTypedArray(), !rebuild, false, false)
            }
        } else {
            readAction {
                ProjectTaskManager.getInstance(project)
                    .createAllModulesBuildTask(!rebuild, project)
            }
        }
    } else {
        val filePaths = filesToRebuild.map { resolveInProject(project, it) }
        // Refreshing first lets the VFS see files changed or created on disk before they are
        // looked up.
        LocalFileSystem.getInstance().refreshNioFiles(filePaths)
        val virtualFiles = filePaths.map {
            // Any missing file aborts through mcpFail before a build task is created.
            LocalFileSystem.getInstance().findFileByNioFile(it) ?: mcpFail("File not found: $it")
        }
        readAction {
            (ProjectTaskManager.getInstance(project) as ProjectTaskManagerImpl).createModulesFilesTask(
                virtualFiles.toTypedArray()
            )
        }
    }
    val context = ProjectTaskContext(callId)
    val promise = ProjectTaskManager.getInstance(project).run(context, task)
    val result = promise.await()
    // The task promise can resolve before the build view's finish event, and waiting here keeps
    // late problems from being missed. Skipping the wait when no start event arrived avoids
    // suspending forever.
    if (buildStarted.element) {
        buildFinished.await()
    }
    return result
}
