package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.terraform.runtime.view.TerraformRuntimeViewManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFileManager

/**
 * Registers a [TerraformFileListener] for the opened project. The listener is
 * disposed together with the project's [TerraformRuntimeViewManager].
 */
class TerraformFileListenerProjectActivity : ProjectActivity {

    override suspend fun execute(project: Project) {
        val virtualFileManager: VirtualFileManager = VirtualFileManager.getInstance()
        // The view manager is passed as the parent disposable, so the listener is unregistered
        // when that manager is disposed rather than living for the whole application.
        virtualFileManager.addAsyncFileListener(
            TerraformFileListener(project),
            TerraformRuntimeViewManager.getInstance(project)
        )
    }
}
