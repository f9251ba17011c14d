/*
 * Project-view pane that rebuilds its tree from the root when update requests arrive over the
 * message bus, batching them through a 300 ms merging queue, and answers data-context queries
 * about the selection. Messages on StructureViewUpdateTrigger.TOPIC go to updateFromRoot(events),
 * which queues a MyUpdate; when the queue fires, doEnqueuedUpdate runs a full root update.
 * Selection helpers turn the selected user objects into PSI elements, virtual files and nodes,
 * which getData returns under both platform keys and StructureKeys. Selections made through
 * selectCB are announced on StructureViewNodeSelectionListener.TOPIC, and sibling nodes are sorted
 * by OrderSection order before name.
 */
package com.telsaria.ampintellij.ui.structure

import com.telsaria.ampintellij.util.nonBlocking
import com.intellij.history.LocalHistory
import com.intellij.history.LocalHistoryAction
import com.intellij.ide.DeleteProvider
import com.intellij.ide.IdeBundle
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.ProjectViewPane
import com.intellij.ide.util.DeleteHandler
import com.intellij.ide.util.treeView.AlphaComparator
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.PsiElementNavigatable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.ShutDownTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.ui.EDT
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import one.util.streamex.StreamEx

@Suppress("UnstableApiUsage")
open class HProjectViewPane(project: Project) : ProjectViewPane(project) {

    /**
     * Created on first use; requests merge within 300 ms, and passing this as parent ties the
     * queue's lifetime to the pane's disposal.
     */
    private val updateQueue: MergingUpdateQueue by lazy {
        // canonicalName is null for anonymous or local subclasses, so the superclass name is used
        // in that case.
        val queueName = this::class.java.canonicalName ?: this::class.java.superclass.canonicalName!!
        MergingUpdateQueue(queueName, 300, true, null, this)
    }

    /**
     * Bridges bus messages to this pane; the callback runs only when the root update completes
     * successfully, not when it is rejected.
     */
    private val updateTrigger = object : StructureViewUpdateTrigger {
        override fun update(events: List<VFileEvent>) {
            updateFromRoot(events.toMutableList())
        }

        override fun updateWithCallback(callback: () -> Unit) {
            updateFromRoot(true).doWhenDone {
                callback()
            }
        }
    }

    init {
        // The connection is bound to this pane, so it is dropped when the pane is disposed.
        project.messageBus.connect(this).subscribe(StructureViewUpdateTrigger.TOPIC, updateTrigger)
    }

    @Suppress("UnstableApiUsage")
    override fun getData(dataId: String): Any? = when {
        // A selected PSI element that is invalid or has no containing file yields no navigatable.
        CommonDataKeys.NAVIGATABLE.`is`(dataId) -> getSelectedPsiElement()
            ?.takeIf { it.isValid && it.containingFile != null }
            ?.let(::PsiElementNavigatable)
        CommonDataKeys.VIRTUAL_FILE.`is`(dataId) -> selectedFile
        // On the EDT no PSI element is provided; other threads get it from getSelectedPsiElement.
        CommonDataKeys.PSI_ELEMENT.`is`(dataId) -> if (EDT.isCurrentThreadEdt()) {
            null
        } else {
            getSelectedPsiElement()
        }
        CommonDataKeys.VIRTUAL_FILE_ARRAY.`is`(dataId) -> selectedFiles
        PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(dataId) -> MyDeletePSIElementProvider()
        StructureKeys.STRUCTURE_NODE.`is`(dataId) -> selectedProjectNode
        StructureKeys.STRUCTURE_VIEW.`is`(dataId) -> this
        // Uses the deepest object on the selected path that holds an action filter; if there is
        // none, the result is null.
        StructureKeys.ACTION_FILTER.`is`(dataId) -> TreeUtil.getLastUserObject(
            ActionFilterHolder::class.java,
            selectedPath
        )?.actionFilter
        StructureKeys.VIEW_SETTINGS.`is`(dataId) -> myTreeStructure as? ViewSettings
        // Other keys reach the superclass only on the dispatch thread or while the shutdown hook
        // runs; otherwise the result is null.
        ApplicationManager.getApplication().isDispatchThread
                || ShutDownTracker.isShutdownHookRunning() -> super.getData(dataId)
        else -> null
    }

    override fun createComparator(): Comparator<NodeDescriptor<*>> {
        return StructureTreeComparator()
    }

    @Suppress("UnstableApiUsage")
    protected open fun getSelectedPsiElement(): PsiElement? = nonBlocking {
        selectedUserObjects.firstOrNull() as? PsiElement
    }.executeSynchronously()

    private val selectedFile: VirtualFile?
        get() = selectedUserObjects.firstOrNull()?.let { getVirtualFile(it) }

    /**
     * A directory maps to its own file; other elements map to their containing file, and any
     * exception while resolving that gives null.
     */
    protected fun getVirtualFile(psiElement: PsiElement): VirtualFile? = when (psiElement) {
        is PsiDirectory -> psiElement.virtualFile
        else -> try {
            psiElement.containingFile?.virtualFile
        } catch (e: Exception) {
            null
        }
    }

    protected fun getVirtualFile(selectedElement: Any?): VirtualFile? {
        return when (selectedElement) {
            is VirtualFile -> selectedElement
            is PsiElement -> getVirtualFile(selectedElement)
            else -> null
        }
    }

    /**
     * Objects without a file drop out: selecting a VirtualFile a, a PsiDirectory d and a plain
     * string yields [a, d's file].
     */
    private val selectedFiles: Array<VirtualFile>
        get() = StreamEx.of(*selectedUserObjects)
            .map { getVirtualFile(it) }
            .select(VirtualFile::class.java)
            .toArray(emptyArray<VirtualFile>())

    protected val selectedProjectNode: ProjectViewNode<*>?
        get() = selectedPath?.let { TreeUtil.getUserObject(it.lastPathComponent) as? ProjectViewNode<*> }

    /**
     * Returns navigation elements, which may differ from the objects actually selected.
     */
    private fun getSelectedPsiElements(): List<PsiElement> {
        return StreamEx.of(*selectedUserObjects)
            .select(PsiElement::class.java)
            .map { it.navigationElement }
            .toList()
    }

    /**
     * Events are not applied directly; each MyUpdate has the same identity, so a burst of requests
     * within the merge window can collapse into one run.
     */
    protected open fun updateFromRoot(events: MutableList<out VFileEvent>) {
        updateQueue.queue(MyUpdate(events))
    }

    override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
        return super.selectCB(element, file, requestFocus)
            .doWhenDone {
                // Listeners hear only about selections that completed; failed or rejected ones
                // publish nothing.
                myProject.messageBus.syncPublisher(StructureViewNodeSelectionListener.TOPIC)
                    .afterNodeSelected(this)
            }
    }

    /**
     * Selects in the pane the file the editor shows (on the EDT, as callers may run on a pooled
     * thread); no editor or no file selects nothing.
     */
    fun syncSelectionToElementEditor(editor: FileEditor?) {
        val file = editor?.file ?: return
        ApplicationManager.getApplication().invokeLater { selectCB(file, file, false) }
    }

    /**
     * The base version ignores the events, rebuilds from the root and logs the elapsed time at
     * debug level.
     */
    protected open fun doEnqueuedUpdate(events: MutableList<out VFileEvent>) {
        val start = System.currentTimeMillis()

        updateFromRoot(true)

        log.debug(
                "[perf] ${this::class.simpleName}#updateFromRoot. Time: ", System.currentTimeMillis() - start, " ms"
        )
    }

    /**
     * Delete is enabled according to the platform check on the selected navigation elements.
     */
    protected open fun canDelete(dataContext: DataContext): Boolean {
        return DeleteHandler.shouldEnableDeleteAction(getSelectedPsiElements().toTypedArray())
    }

    @Suppress("UnsafeCallOnNullableType")
    private inner class MyUpdate(
            private val events: MutableList<out VFileEvent>
    ) : Update("update") {
        override fun run() {
            doEnqueuedUpdate(events)
        }
    }

    private inner class MyDeletePSIElementProvider : DeleteProvider {

        override fun deleteElement(dataContext: DataContext) {
            // Elements that became invalid after being selected are skipped.
            val elements: Array<PsiElement> = getSelectedPsiElements()
                .asSequence()
                .filter { it.isValid }

                .toList()
                .toTypedArray()

            val action: LocalHistoryAction = LocalHistory.getInstance()
                .startAction(IdeBundle.message("progress.deleting"))

            // finish sits in finally, so the local-history action is closed even if the deletion
            // throws.
            try {
                DeleteHandler.deletePsiElement(elements, myProject)
            } finally {
                action.finish()
            }
        }

        override fun canDeleteElement(dataContext: DataContext): Boolean = canDelete(dataContext)

        /**
         * This makes the platform evaluate canDeleteElement on the EDT.
         */
        override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    }

    private class StructureTreeComparator : Comparator<NodeDescriptor<*>> {
        override fun compare(o1: NodeDescriptor<*>, o2: NodeDescriptor<*>): Int {
            // Order numbers matter only when both nodes are OrderSection: orders 1 and 2 give -1,
            // while equal orders or mixed node kinds fall through to name comparison.
            if (o1 is OrderSection && o2 is OrderSection) {
                val orderCompare = Integer.compare(o1.order, o2.order)
                if (orderCompare != 0) {
                    return orderCompare
                }
            }

            return AlphaComparator.INSTANCE.compare(o1, o2)
        }
    }

    companion object {
        private val log = logger<HProjectViewPane>()
    }
}
