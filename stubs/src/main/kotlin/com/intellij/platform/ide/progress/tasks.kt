// Stand-in for the IntelliJ Platform's Kotlin progress tasks: the work runs in a coroutine; a modal task blocks
// its caller until done.
@file:JvmName("TasksKt")

package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * This stub ignores title and project and shows no progress, unlike the platform, which displays a
 * background progress indicator for this call.
 */
suspend fun <T> withBackgroundProgress(
    project: Project,
    title: String,
    cancellable: Boolean = true,
    action: suspend CoroutineScope.() -> T,
): T = withContext(Dispatchers.Default + if (cancellable) EmptyCoroutineContext else NonCancellable, action)

suspend fun <T> withModalProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.Default, action)

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
    runBlocking(block = action)

fun <T> runWithModalProgressBlocking(
    owner: ModalTaskOwner,
    title: String,
    cancellation: TaskCancellation = TaskCancellation.cancellable(),
    action: suspend CoroutineScope.() -> T,
): T = runBlocking(if (cancellation.isCancellable) EmptyCoroutineContext else NonCancellable, action)
