/*
 * Caches endpoint lists for each search scope of a project, loads them in the background and
 * notifies subscribers when the cache changes. launchLoading marks the scope's key as in flight,
 * runs collectEndpoints in a smart read action, stores the result and publishes on Listener.TOPIC.
 * getPrecomputed returns that list, or null until a load has finished. scheduleInvalidation waits
 * for a quiet period, empties the cache and the in-flight set, and publishes again so subscribers
 * can reload.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class EndpointsStore private constructor(
    private val project: Project,
    private val cs: CoroutineScope
) {

    interface Listener {
        fun onEndpointsUpdated()

        companion object {
            val TOPIC: Topic<Listener> =
                Topic(
                    "endpoints updated",
                    Listener::class.java,
                    Topic.BroadcastDirection.TO_CHILDREN
                )
        }
    }

    // Collected endpoints, keyed by the string form of the search scope
    private val cache: ConcurrentHashMap<String, List<EndpointInfo>> = ConcurrentHashMap()
    /**
     * Keys of scopes whose load has started but not finished, used to avoid a second load for the
     * same key.
     */
    private val _inFlight = ConcurrentHashMap.newKeySet<String>()
    @Volatile
    private var debounceJob: Job? = null

    fun inFlight(scope: GlobalSearchScope): Boolean {
        return _inFlight.contains(scopeKey(scope))
    }

    fun launchLoading(scope: GlobalSearchScope) {
        val key = scopeKey(scope)

        // add returns false if the key is already present, so a repeated or concurrent call for
        // the same scope launches nothing.
        if (!_inFlight.add(key)) return

        cs.launch {
            try {
                if (project.isDisposed) return@launch
                val result = smartReadAction(project) {
                    EndpointsService.getInstance(project).collectEndpoints(scope)
                }
                cache[key] = result
                dispatchUpdated()
            } finally {
                // Runs even on cancellation or failure, so a load that dies does not leave its
                // scope marked in flight.
                _inFlight.remove(key)
            }
        }
    }

    fun getPrecomputed(scope: GlobalSearchScope): List<EndpointInfo>? {
        return cache[scopeKey(scope)]
    }

    // Debounced: a new call cancels the pending invalidation and restarts the delay
    fun scheduleInvalidation() {
        debounceJob?.cancel()
        debounceJob = cs.launch {
            delay(INVALIDATION_DEBOUNCE_MS)
            cache.clear()
            _inFlight.clear()
            dispatchUpdated()
        }
    }

    private fun dispatchUpdated() {
        project.messageBus.syncPublisher(Listener.TOPIC).onEndpointsUpdated()
    }

    companion object {
        /**
         * Scopes with equal toString output share one cache entry.
         */
        private fun scopeKey(scope: GlobalSearchScope) = scope.toString()
        fun getInstance(project: Project) = project.service<EndpointsStore>()

        private const val INVALIDATION_DEBOUNCE_MS = 1500L
    }
}
