/*
 * Provides an application-level service wrapping a platform-injected coroutine scope, and hands
 * out named child scopes so work launched in them ends when that scope is cancelled.
 */
package com.telsaria.ampintellij.yc.client

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.util.coroutines.childScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.APP)
internal class YCClientCoroutineScopeHolder(
    private val myCoroutineScope: CoroutineScope
) {

    val coroutineScope: CoroutineScope
        get() = myCoroutineScope

    /**
     * The child scope is bound to the service scope, so cancelling the parent also cancels the
     * child.
     */
    fun createChildScope(
        name: String,
        context: CoroutineContext,
        supervisor: Boolean
    ): CoroutineScope = myCoroutineScope.childScope(name, context, supervisor)

    companion object {
        fun getInstance(): YCClientCoroutineScopeHolder = service()

        // Defaults create a supervisor scope with no extra context, so one failed coroutine does
        // not cancel its siblings.
        fun createChildScope(
            name: String,
            context: CoroutineContext = EmptyCoroutineContext,
            supervisor: Boolean = true
        ): CoroutineScope = getInstance().createChildScope(name, context, supervisor)
    }
}
