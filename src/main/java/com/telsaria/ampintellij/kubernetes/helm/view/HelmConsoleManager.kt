/*
 * Keeps one Helm output console per project service; companion helpers look up the service, and
 * activation is delegated to HelmServiceViewContributor.
 */
package com.telsaria.ampintellij.kubernetes.helm.view

import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

@Service(Service.Level.PROJECT)
class HelmConsoleManager(val project: Project) : Disposable.Default {
    companion object {
        fun getInstance(project: Project) = project.service<HelmConsoleManager>()
        fun getConsole(project: Project) = getInstance(project).console
        fun activateConsole(project: Project) = getInstance(project).activate()
    }

    val console: ConsoleView = TextConsoleBuilderFactory.getInstance()
        .createBuilder(project)
        .console
        .also {
            (it as? ConsoleViewImpl)?.editor?.settings?.isUseSoftWraps = true
            // Makes the console a child of this service, so it is disposed along with the project
            // service.
            Disposer.register(this, it)
        }

    fun activate() = HelmServiceViewContributor.activateConsole(project)
}
