/*
 * Wraps the application-level coroutine scope that the platform injects into this service, and
 * hands out named child scopes of it. The companion looks up the service on every call. Its
 * owner-based overload names the child after the owner's class and, for Disposable owners, cancels
 * the child when the owner is disposed.
 */
package com.telsaria.ampdepl

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@Service(Service.Level.APP)
class DeploymentCoroutineScopeHolder(private val myCoroutineScope: CoroutineScope) {
    val coroutineScope: CoroutineScope
        get() = myCoroutineScope

    fun createChildScope(name: String, context: CoroutineContext, supervisor: Boolean): CoroutineScope {
        return myCoroutineScope.childScope(name, context, supervisor)
    }

    companion object {
        val instance: DeploymentCoroutineScopeHolder
            get() = service<DeploymentCoroutineScopeHolder>()


        /**
         * By default the child is a supervisor scope, so one failing job does not cancel its
         * siblings.
         */
        fun createChildScope(
            name: String,
            context: CoroutineContext = EmptyCoroutineContext,
            supervisor: Boolean = true
        ): CoroutineScope {
            return instance.createChildScope(name, context, supervisor)
        }

        fun createChildScope(
            owner: Any,
            context: CoroutineContext = EmptyCoroutineContext,
            supervisor: Boolean = true
        ): CoroutineScope {
            val name = owner::class.java.simpleName
            val childScope = createChildScope(name, context, supervisor)

            // Owners that are not Disposable get no cancellation hook, so their scope lasts until
            // the caller cancels it or the parent scope ends.
            if (owner is Disposable) {
                Disposer.register(owner) { childScope.cancel() }
            }

            return childScope
        }
    }
}
