/*
 * Watches a project's PSI tree and turns structural changes into a deferred callback carrying the
 * changed file, merging bursts through a queue; listener and queue are both released with
 * parentDisposable.
 */
package com.telsaria.ampdepl.toolwindow

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update

class DeploymentToolWindowPsiTreeChangeAdapter(
    project: Project,
    parentDisposable: Disposable,
    queueName: String,
    mergingTimeSpan: Int,
    val identity: Any,
    val updateCallback: (PsiFile) -> Unit
) : PsiTreeChangeAdapter() {
    /**
     * Starts active, has no modality or activation component, and runs updates on the dispatch
     * thread.
     */
    private val myQueue: MergingUpdateQueue = MergingUpdateQueue(
        queueName,
        mergingTimeSpan,
        true,
        null,
        parentDisposable,
        null,
        true
    )

    init {
        PsiManager.getInstance(project).addPsiTreeChangeListener(this, parentDisposable)
    }


    override fun childAdded(event: PsiTreeChangeEvent) {
        onChange(event.file)
    }

    override fun childRemoved(event: PsiTreeChangeEvent) {
        onChange(event.file)
    }

    override fun childReplaced(event: PsiTreeChangeEvent) {
        onChange(event.file)
    }

    override fun childrenChanged(event: PsiTreeChangeEvent) {
        onChange(event.file)
    }

    /**
     * Property changes never reach the callback.
     */
    override fun propertyChanged(event: PsiTreeChangeEvent) {
    }

    /**
     * Changes outside any file give null and are dropped.
     */
    private fun onChange(changeFile: PsiFile?) {
        if (changeFile != null) {
            myQueue.queue(MyUpdate(changeFile))
        }
    }

    /**
     * All updates share one identity, so edits to A then B within a span yield one callback for B.
     */
    private inner class MyUpdate(val changeFile: PsiFile) :
        Update(identity) {
        override fun run() {
            updateCallback(changeFile)
        }
    }
}
