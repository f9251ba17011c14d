/*
 * Sends PSI structure changes to a MergingUpdateQueue, so a burst of edits can lead to one
 * refresh. Added, removed, replaced and changed-children events each queue an update for the
 * event's file. Property changes are ignored, and so are events that carry no file.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.intellij.psi.PsiFile
import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update

internal open class MergingUpdateQueuePsiChangeListener(
    val identity: Any,
    private val myQueue: MergingUpdateQueue,
    val updateCallback: (changeFile: PsiFile) -> Unit
) : PsiTreeChangeAdapter() {

    override fun childAdded(event: PsiTreeChangeEvent) = onChange(event.file)
    override fun childRemoved(event: PsiTreeChangeEvent) = onChange(event.file)
    override fun childReplaced(event: PsiTreeChangeEvent) = onChange(event.file)
    override fun childrenChanged(event: PsiTreeChangeEvent) = onChange(event.file)
    override fun propertyChanged(event: PsiTreeChangeEvent) {}

    private fun onChange(changeFile: PsiFile?) {
        if (changeFile != null) {
            myQueue.queue(MyUpdate(changeFile))
        }
    }

    /**
     * Every update uses the listener's identity, so the queue treats pending ones as the same
     * update and merges them. The callback may then see only one of the changed files.
     */
    private inner class MyUpdate(val changeFile: PsiFile) : Update(identity) {
        override fun run() = updateCallback(changeFile)
    }
}
