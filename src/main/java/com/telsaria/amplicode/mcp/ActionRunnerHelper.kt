/*
 * Runs an IDE action by id for a project and blocks until it finishes, then returns the files the
 * action reports. A synthetic event carries the project and a result-files holder in its data
 * context. The action is invoked on the UI thread through invokeLater, and its outcome comes back
 * through a CompletableFuture.
 */
package com.telsaria.amplicode.mcp

import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReferenceArray

object ActionRunnerHelper {

    fun runActionBlocking(
        actionId: String,
        project: Project,
        place: String = "unknown",
    ): Collection<VirtualFile> {
        val am = ActionManager.getInstance()
        // An unknown id fails at once with IllegalStateException, before anything is scheduled.
        val action = am.getAction(actionId) ?: error("Action not found: $actionId")
        val event = AnActionEvent.createEvent(
            action,
            SimpleDataContext.builder()
                .add(CommonDataKeys.PROJECT, project)
                .add(ActionUtils.RESULT_FILES, AtomicReferenceArray(10))
                .build(),
            action.templatePresentation,
            place,
            ActionUiKind.NONE,
            null
        )

        val future = CompletableFuture<Collection<VirtualFile>>()
        invokeLater {
            try {
                ActionUtil.invokeAction(action!!, event, null)
                future.complete(with(ActionUtils) { event.getResultFiles() })
            } catch (e: Throwable) {
                future.completeExceptionally(e)
            }
        }

        // Blocks the caller until the queued block has run, so calling this from the UI thread
        // would never return. A failure in the action surfaces here as an ExecutionException.
        return future.get()
    }
}
