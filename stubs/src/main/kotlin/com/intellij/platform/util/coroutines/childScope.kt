// Stand-in for the IntelliJ Platform's childScope: a scope whose job is a child of this scope's job.
@file:JvmName("CoroutineScopeKt")

package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun CoroutineScope.childScope(name: String, context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope =
    childScope(context + CoroutineName(name), supervisor)

fun CoroutineScope.childScope(context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
    val parent = coroutineContext[Job]
    val job = if (supervisor) SupervisorJob(parent) else Job(parent)
    return CoroutineScope(coroutineContext + context + job)
}
