/*
 * Runs a project build by passing every argument unchanged to buildProjectScope inside a new
 * coroutineScope and returning its ProjectTaskManager.Result. buildStarted, buildFinished and
 * problems are mutable holders that are passed by reference, so the caller shares them with the
 * build while it runs.
 */
package com.telsaria.amplicode.mcp.common

import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskManager

import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

/**
 * Executes build tasks and returns the result.
 * Delegates to [buildProjectScope] inside a new coroutine scope.
 */
internal suspend fun buildProjectResult(
    rebuild: Boolean,
    filesToRebuild: List<String>,
    project: Project,
    moduleName: String?,
    callId: Int?,
    buildStarted: Ref.BooleanRef,
    buildFinished: CompletableDeferred<Unit>,
    timeout: Int,
    problems: CopyOnWriteArrayList<AnalysisToolset.ProjectProblem>,
    projectDirectory: Path
): ProjectTaskManager.Result = coroutineScope {
    // coroutineScope returns only after every child coroutine started here has completed, and a
    // failure in any child cancels the scope and is rethrown to the caller.
    buildProjectScope(
        rebuild,
        filesToRebuild,
        project,
        moduleName,
        callId,
        buildStarted,
        buildFinished,
        timeout,
        problems,
        projectDirectory
    )
}
