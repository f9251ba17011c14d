/*
 * Builds project-view tree sections that cache their children and can match project files against
 * them. getChildren calls the subclass's getChildrenImpl, keeps the result in cachedChildren and,
 * while indexing or once the project is disposed, returns the previous result instead. The other
 * lookups read that cache: getCachedChildren, isAllChildrenEmpty, canRepresent and the recursive
 * contains search over child nodes. Navigation is delegated to the node value when it implements
 * Navigatable.
 */
package com.telsaria.ampintellij.ui.structure

import com.telsaria.ampintellij.ProjectStateManger
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.nonBlocking
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.impl.VirtualDirectoryImpl
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

abstract class HSection<Value : Any>(
        project: Project,
        value: Value,
        settings: ViewSettings = ViewSettings.DEFAULT
) : ProjectViewNode<Value>(project, value, settings) {
    /**
     * Threshold in milliseconds; a children computation that takes longer is logged as a warning.
     */
    private val maxDuration = 5000
    private val millisInSec = 1000

    private val dumbService: DumbService = DumbService.getInstance(project)
    /**
     * Left uninitialized until children are first produced; every read is guarded by
     * isCacheNoInitialized.
     */
    private lateinit var cachedChildren: Collection<AbstractTreeNode<*>>
    /**
     * Derived once at construction; a PsiElement with no containing file, or a value of any other
     * type, gives null.
     */
    private val myVirtualFile: VirtualFile? = when (value) {
        is PsiElement -> value.containingFile?.virtualFile
        is VirtualFile -> value
        else -> null
    }

    companion object {
        val logger = Logger.getInstance(HSection::class.java)
    }

    /**
     * Computed fresh on every call; getChildren stores the result in the cache.
     */
    protected abstract fun getChildrenImpl(): Collection<AbstractTreeNode<*>>

    final override fun getChildren(): Collection<AbstractTreeNode<*>> {
        val startTimer = System.currentTimeMillis()

        // While indexing (or once the project is gone) only the last known children are returned
        if ((!isProcessChildrenInDumb && dumbService.isDumb && isValid()) || myProject == null || myProject.isDisposed) {
            // An empty list is stored so that later calls and isAllChildrenEmpty see an
            // initialized cache.
            if (isCacheNoInitialized) {
                this.cachedChildren = ArrayList()
            }
            return cachedChildren
        }

        // The timer started above also covers this computation, so only the non-cached path can
        // trigger the slow warning.
        val childrenImpl = try {
            getChildrenImpl()
        } catch (ex: Exception) {
            // Cancellation must propagate to the IDE's progress machinery rather than be treated
            // as a failed computation.
            if (ex is ProcessCanceledException) throw ex
            // Only these exception types are logged; any other failure falls back silently.
            if (ex is RuntimeExceptionWithAttachments || ex is IllegalStateException || ex is IllegalArgumentException) {
                logger.info("Exception while calculating children! Instance class - ${javaClass.name}")
            }
            // On failure the previous children are kept, or an empty list if none were ever
            // computed.
            if (isCacheNoInitialized) listOf<AbstractTreeNode<*>>() else cachedChildren
        }

        // The result is stored even when it came from the failure fallback, so the cache is
        // initialized after any non-throwing call.
        this.cachedChildren = childrenImpl
        val stopTimer = System.currentTimeMillis()
        val durationMillis = (stopTimer - startTimer)
        // For example, 7300 ms exceeds 5000, so the warning reports 7.3 seconds.
        if (durationMillis > maxDuration) {
            val durationSec = durationMillis.toDouble() / millisInSec
            logger.warn(MainResourceBundle.message("calculation.of.structure.section", javaClass.simpleName, durationSec))
        }
        return cachedChildren
    }

    /**
     * True when nothing is cached yet, the cache is empty, or every cached child section has an
     * empty cache or none yet; only one level below is inspected.
     */
    fun isAllChildrenEmpty(): Boolean {
        return isCacheNoInitialized || cachedChildren.isEmpty() || cachedChildren
                .asSequence()
                .filterIsInstance<HSection<*>>()
                .all { it.isCacheNoInitialized || it.cachedChildren.isEmpty() }
    }

    private val isCacheNoInitialized get() = !::cachedChildren.isInitialized

    /**
     * Without a cache, true runs the full getChildren (which also fills the cache), while false
     * returns a new empty list and leaves the cache unset.
     */
    fun getCachedChildren(completeRawChildren: Boolean = false): Collection<AbstractTreeNode<*>> {
        if (isCacheNoInitialized) return if (completeRawChildren) children else mutableListOf()
        return cachedChildren
    }

    /**
     * By default children are computed even during indexing; subclasses return false to use the
     * cached children in dumb mode.
     */
    protected open val isProcessChildrenInDumb: Boolean
        get() = true

    /**
     * Consulted only in the dumb-mode check of getChildren.
     */
    open fun isValid(): Boolean = true

    open val isNavigateOnlyByDoubleClick: Boolean
        get() = false

    /**
     * The navigatable defaults to the value itself, so a value that is not Navigatable makes
     * navigation unavailable and navigate a no-op.
     */
    override fun canNavigate(): Boolean {
        val navigatable = navigatable ?: return false

        return navigatable.canNavigate()
    }

    override fun navigate(requestFocus: Boolean) {
        val navigatable = navigatable
        navigatable?.navigate(requestFocus)
    }

    override fun canNavigateToSource(): Boolean {
        val navigatable = navigatable ?: return false

        return navigatable.canNavigateToSource()
    }

    open val navigatable: Navigatable?
        get() = value as? Navigatable

    /**
     * Elements are compared by virtual file: a PsiDirectory gives its directory, a VirtualFile is
     * used directly, anything else goes straight to the base check.
     */
    override fun canRepresent(element: Any?): Boolean {
        val file = getVirtualFile(element)

        if (file != null && virtualFile == file) {
            return true
        }

        // A section without its own file claims a directory when an already cached child node's
        // non-directory file sits directly in it, e.g. a child for dir/a.txt makes the section
        // represent dir; uncomputed children are never computed here.
        if (myVirtualFile == null && file is VirtualDirectoryImpl) {
            val found = getCachedChildren().filterIsInstance<ProjectViewNode<*>>().any {
                val currVf = it.virtualFile
                currVf != null && currVf !is VirtualDirectoryImpl && currVf.parent == file
            }

            if (found) {
                return true
            }
        }

        return super.canRepresent(element)
    }

    private fun getVirtualFile(element: Any?): VirtualFile? {
        return when (element) {
            is PsiDirectory -> element.virtualFile
            is VirtualFile -> element
            else -> null
        }
    }

    /**
     * Cheap rejections come first, then the section's own file, then its parent directory, and
     * only then the recursive search through children.
     */
    override fun contains(file: VirtualFile): Boolean {
        val projectStateManger = ProjectStateManger.getInstance(myProject)
        if (dumbService.isDumb ||
                myProject == null ||
                myProject.isDisposed ||
                !file.isValid ||
                FileTypeRegistry.getInstance().isFileIgnored(file) ||
                !projectStateManger.isProjectOpen()) {
            return false
        }

        if (file == myVirtualFile) {
            return true
        }

        // A file-backed section counts as containing the directory that directly holds its file.
        if (file is VirtualDirectoryImpl && myVirtualFile != null &&
                myVirtualFile !is VirtualDirectoryImpl &&
                file == myVirtualFile.parent) {
            return true
        }

        return nonBlocking {
            // Lightweight sections, or the project-level select-file-in-tree flag, allow computing
            // children that are not cached yet; otherwise an uncomputed section matches no child
            // file.
            val deepSearch = this is LightWeightSection || projectStateManger.isSelectFileInTree
            // Child sections run this same contains, so the search recurses down the cached tree.
            getCachedChildren(deepSearch).any { it is ProjectViewNode<*> && it.contains(file) }
        }.executeSynchronously()
    }

    override fun getVirtualFile(): VirtualFile? {
        return myVirtualFile
    }

    /**
     * Lightweight sections pass false as the base method's second flag and all other sections pass
     * true.
     */
    override fun someChildContainsFile(file: VirtualFile?): Boolean {
        return super.someChildContainsFile(file, this !is LightWeightSection)
    }
}
