/*
 * Fills a project's source root combo box and picks its starting selection. The init step turns
 * root files into PSI directory wrappers, orders them and installs them with the chosen item as
 * the model. The companion filters root lists by the module each root belongs to.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.util.SourcesUtils
import com.intellij.ide.util.DirectoryChooser.ItemWrapper
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.ui.CollectionComboBoxModel
import java.util.function.Predicate

class SourceRootField(project: Project, roots: List<VirtualFile>, selectedPsiDirectory: PsiDirectory?) : SourceRootComboBox(project) {

    /**
     * Takes its roots from SourcesUtils.getSuitableDestinationSourceRoots, with no directory
     * preselected unless one is passed.
     */
    constructor(project: Project, selectedPsiDirectory: PsiDirectory? = null) : this(
        project, SourcesUtils.getSuitableDestinationSourceRoots(project), selectedPsiDirectory
    )

    init {

        val fileIndex = ProjectRootManager.getInstance(project).fileIndex
        val psiManager = PsiManager.getInstance(project)
        // production roots are listed before test roots
        val items = roots
            .asSequence()
            .filter { it.isDirectory }
            .mapNotNull {
                // Roots without a PSI directory are dropped, so the list can be shorter than the
                // roots passed in.
                psiManager.findDirectory(it)
            }
            .map {
                ItemWrapper(it, "")
            }
            .sortedBy {
                // The key is a Boolean and false sorts first; the sort is stable, so roots [testA,
                // mainB, testC] become [mainB, testA, testC].
                val virtualFile = it.directory?.virtualFile
                virtualFile != null && fileIndex.isInTestSourceContent(virtualFile)
            }
            .toList()

        // The first matching root in sorted order wins; isAncestor is called strict, so equality
        // is checked on its own.
        val item: ItemWrapper? = if (selectedPsiDirectory != null) {
            items.find {
                val itemWrapperDir = it.directory
                // Selects the root equal to the given directory or containing it, ignoring roots
                // that lost their directory.
                itemWrapperDir != null && (itemWrapperDir.virtualFile == selectedPsiDirectory.virtualFile
                        || VfsUtil.isAncestor(itemWrapperDir.virtualFile, selectedPsiDirectory.virtualFile, true))
            } ?: items.firstOrNull()
        } else items.firstOrNull()

        // With no roots the list is empty and the selection is null.
        model = CollectionComboBoxModel(items, item)
    }

    companion object {

        @JvmStatic
        fun filterSourceRoots(
            sourceRoots: List<VirtualFile>,
            project: Project,
            modulePredicate: Predicate<in Module>?
        ): List<VirtualFile> {
            // A null predicate means no filtering and returns this same list.
            if (modulePredicate == null) {
                return sourceRoots
            }
            return sourceRoots.filter {
                // Each root is resolved to its module separately.
                val module = ModuleUtil.findModuleForFile(it, project)
                // Files outside any module are always dropped when a predicate is given.
                module != null && modulePredicate.test(module)
            }
        }
    }
}
