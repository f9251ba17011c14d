/*
 * Supplies the floating editor toolbar for the devtools action group and shows it only while the
 * project has changed files recorded. Each toolbar component is stored with its project when it is
 * registered. DisposableWrapperList drops that entry when the parent disposable is disposed. After
 * the changed-file set changes, callers use updateToolbarComponents to recheck visibility for one
 * project.
 */
package com.telsaria.ampsbb.devtools

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.toolbar.floating.AbstractFloatingToolbarProvider
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarProvider
import com.intellij.openapi.project.Project
import com.intellij.util.containers.DisposableWrapperList

class DevtoolsCompileFloatingProvider : AbstractFloatingToolbarProvider(ACTION_GROUP) {

    companion object {
        private const val ACTION_GROUP = "com.telsaria.ampsbb.DevtoolsActionGroup"

        fun getInstance(): DevtoolsCompileFloatingProvider {
            return FloatingToolbarProvider.EP_NAME.findExtensionOrFail(DevtoolsCompileFloatingProvider::class.java)
        }
    }

    /**
     * Auto-hiding is off, so visibility follows the explicit show and hide calls below rather than
     * hiding by itself.
     */
    override val autoHideable: Boolean = false

    private val toolbarComponents = DisposableWrapperList<Pair<Project, FloatingToolbarComponent>>()

    fun updateToolbarComponents(project: Project) {
        forEachToolbarComponent(project) { component ->
            updateToolbarComponent(project, component)
        }
    }

    private fun updateToolbarComponent(project: Project, component: FloatingToolbarComponent) {
        val devtoolsManager = DevtoolsManager.getInstance(project)
        // A non-empty pointer set shows the toolbar and an empty one hides it, so the toolbar
        // appears only while there is something to compile.
        if (devtoolsManager.changedFilesContainer.filePointers.isNotEmpty()) {
            component.scheduleShow()
        } else {
            component.scheduleHide()
        }
    }

    override fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable) {
        // A component whose data context has no project is neither tracked nor updated later.
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        toolbarComponents.add(project to component, parentDisposable)
        // Visibility is set at once, so a newly registered editor reflects changes that already
        // exist.
        updateToolbarComponent(project, component)
    }

    private fun forEachToolbarComponent(project: Project, consumer: (FloatingToolbarComponent) -> Unit) {
        for ((componentProject, component) in toolbarComponents) {
            // This uses an identity comparison, so only components registered for this exact
            // Project instance are affected.
            if (componentProject === project) {
                consumer(component)
            }
        }
    }

}
