/*
 * Gives each project a single coroutine scope owned by a project-level service, which receives the
 * scope from the platform through its constructor. The connektCoroutineScope extension reaches it
 * through the companion lookup.
 */
package com.telsaria.amplicode.connekt

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class AmplicodeConnectCoroutineScopeService(val cs: CoroutineScope) {
    companion object {
        fun getCoroutineScope(project: Project): CoroutineScope {
            return project.service<AmplicodeConnectCoroutineScopeService>().cs
        }
    }
}

val Project.connektCoroutineScope: CoroutineScope
    get() = AmplicodeConnectCoroutineScopeService.getCoroutineScope(this)
