/*
 * Runs ReactAdminModuleUtils.excludeNodeModules once when the project opens, and again on every
 * module roots change. Each run is deferred until indexing has finished.
 */
package com.telsaria.ampsbb.frontend

import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampsbb.frontend.adminui.utils.ReactAdminModuleUtils
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.openapi.roots.ModuleRootListener
import com.intellij.openapi.startup.ProjectActivity

class SpringFrontendStartupActivity : ProjectActivity {

    override suspend fun execute(project: Project) {
        // In unit-test mode this returns early, so tests neither run the exclusion nor register
        // the listener.
        if (ApplicationManager.getApplication().isUnitTestMode) {
            return
        }
        onProjectInit(project)
        // The connection is tied to the project's parent disposable, so the listener goes away
        // with it. Every roots event, including ones caused by the exclusion itself, reruns
        // onProjectInit.
        project.messageBus.connect(ParentDisposable.getInstance(project)).subscribe(
            ModuleRootListener.TOPIC,
            object : ModuleRootListener {
                override fun rootsChanged(event: ModuleRootEvent) {
                    onProjectInit(project)
                }
            })
    }

    protected fun onProjectInit(project: Project) {
        // smartInvokeLater queues the call for the event thread and runs it only outside dumb
        // mode, when indexes are available.
        DumbService.getInstance(project).smartInvokeLater {
            ReactAdminModuleUtils.excludeNodeModules(project)
        }
    }
}
