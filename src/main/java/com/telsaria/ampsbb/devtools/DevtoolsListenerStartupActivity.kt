/*
 * Installs DevtoolsFileChangeListener as an asynchronous virtual-file listener when a project
 * opens. The listener is disposed with the project's ParentDisposable. Projects rejected by
 * ComponentVisibilityFilter get no listener.
 */
package com.telsaria.ampsbb.devtools

import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.externalSystem.autoimport.changes.vfs.VirtualFileChangesListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class DevtoolsListenerStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        // The check runs in a smart read action, so it waits until indexing ends.
        if (smartReadAction(project) { ComponentVisibilityFilter.isNotAcceptable(project) }) {
            return
        }

        val disposable = ParentDisposable.getInstance(project)
        VirtualFileChangesListener.installAsyncVirtualFileListener(
            DevtoolsFileChangeListener(project),
            disposable
        )
    }
}
