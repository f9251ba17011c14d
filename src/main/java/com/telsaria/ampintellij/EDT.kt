/*
 * A coroutine dispatcher for the IntelliJ event dispatch thread. Code already on that thread runs
 * directly, and code on any other thread is queued with invokeLater.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

object EDT : CoroutineDispatcher() {

    override fun dispatch(context: CoroutineContext, block: Runnable) =
        ApplicationManager.getApplication().invokeLater(block)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !ApplicationManager.getApplication().isDispatchThread
}
