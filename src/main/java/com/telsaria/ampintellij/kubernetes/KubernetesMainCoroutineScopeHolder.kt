/*
 * Holds an application-level service whose coroutine scope is supplied by the platform through the
 * constructor. The companion methods look up the service instance and delegate to the member
 * createChildScope, which derives child scopes from that scope, so coroutines started in a child
 * scope are cancelled when the service scope ends.
 */
package com.telsaria.ampintellij.kubernetes

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@Service(Service.Level.APP)
class KubernetesMainCoroutineScopeHolder(private val myCoroutineScope: CoroutineScope) {

    companion object {
        fun getInstance(): KubernetesMainCoroutineScopeHolder {
            return ApplicationManager.getApplication().service<KubernetesMainCoroutineScopeHolder>()
        }

        /**
         * By default the child scope is a supervisor with no extra context, so a failing coroutine
         * in it does not cancel its siblings.
         */
        fun createChildScope(context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
            return getInstance().createChildScope(context, supervisor)
        }
    }

    val coroutineScope: CoroutineScope
        get() = myCoroutineScope

    fun createChildScope(context: CoroutineContext, supervisor: Boolean): CoroutineScope {
        return myCoroutineScope.childScope(context, supervisor)
    }
}
