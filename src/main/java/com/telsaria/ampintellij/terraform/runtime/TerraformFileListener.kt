/*
 * Reacts to VFS delete and move events for directories accepted by isTerraformDir. For each such
 * directory it drops or relocates the stored settings and removes the runtime view node. This work
 * runs in beforeVfsChange, while the file is still at its original path.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.terraform.runtime.view.TerraformRuntimeViewManager
import com.telsaria.ampintellij.terraform.util.isTerraformDir
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent

class TerraformFileListener(val project: Project): AsyncFileListener {

    override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
        val delete = events
            .filterIsInstance<VFileDeleteEvent>()
            .filter { it.file.isTerraformDir() }
        val move = events
            .filterIsInstance<VFileMoveEvent>()
            .filter { it.file.isTerraformDir() }

        // Returning null tells the platform that this batch has nothing to apply.
        if (delete.isEmpty() && move.isEmpty()) {
            return null
        }

        return object: AsyncFileListener.ChangeApplier {
            override fun beforeVfsChange() {
                delete.map { it.file }.forEach {
                    TerraformStoredSettingsService.getInstance(project).removeSettings(it)
                    TerraformRuntimeViewManager.getInstance(project).removeNode(it)
                }
                move.forEach {
                    // Builds the destination from the new parent plus the unchanged name, because
                    // the event gives only the parent.
                    val newPath = it.newParent.toNioPath().resolve(it.file.name)
                    TerraformStoredSettingsService.getInstance(project).moveSettings(it.file, newPath)
                    // The node is only removed; nothing here adds it back at the new location.
                    TerraformRuntimeViewManager.getInstance(project).removeNode(it.file)
                }
            }
        }
    }
}
