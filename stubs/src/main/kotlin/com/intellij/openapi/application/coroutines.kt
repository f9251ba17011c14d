// Stand-in for the IntelliJ Platform's Kotlin helpers of the application: read and write actions, the EDT dispatcher.
@file:JvmName("CoroutinesKt")

package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.swing.SwingUtilities
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The Swing event thread, where the stand-in runs all EDT work. */
private object EdtDispatcher : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = !SwingUtilities.isEventDispatchThread()

    override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)

    override fun toString(): String = "EDT"
}

val Dispatchers.EDT: CoroutineDispatcher
    get() = EdtDispatcher

val Dispatchers.UI: CoroutineDispatcher
    get() = EdtDispatcher

private class ModalityStateElement(val state: ModalityState) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)

suspend fun <T> readAction(action: () -> T): T = runReadAction(action)

/**
 * The project is ignored and dumb mode is not waited for, unlike the platform, which runs the
 * action only once indexing is done.
 */
suspend fun <T> smartReadAction(project: Project, action: () -> T): T = runReadAction(action)

suspend fun <T> writeAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }

suspend fun <T> readAndWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }
