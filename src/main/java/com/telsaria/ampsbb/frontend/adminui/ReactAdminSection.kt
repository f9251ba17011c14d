/*
 * Builds an "Admin UI" navigator section that lists the npm project roots found by
 * ReactAdminUtils.findNpmProjectsWithReactAdmin within the directories of the scope's modules.
 * getChildrenImpl first builds a recursive directory search scope from those directories. If there
 * is no such scope, the section shows one error node. Otherwise each found project root becomes a
 * node that opens it in VS Code. Each node labels itself with the root's path relative to its VCS
 * root, which it computes lazily when first displayed.
 */
package com.telsaria.ampsbb.frontend.adminui

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.structure.ActionNode
import com.telsaria.ampsbb.frontend.FrontIcons
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.utils.ReactAdminUtils
import com.telsaria.ampsbb.frontend.vscode.openInVsCode
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.ui.SimpleTextAttributes
import java.util.Collections

class ReactAdminSection(
    project: Project,
    viewSettings: ViewSettings,
    override val nodeScope: NodeScope
) : NavigatorSectionBase(project, "Admin UI", FrontIcons.WEB_MODULE, viewSettings) {

    override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
        // A null scope means no module in the scope had a guessable directory, so the section
        // shows an error message instead of staying empty.
        val searchScope = getFrontendFilesSearchScope()
            ?: return listOf(ErrorNode("Content folder not found"))

        val npmProjectRoots = ReactAdminUtils.findNpmProjectsWithReactAdmin(searchScope, project)

        // An empty result leaves the section childless, and the contributor then hides the whole
        // section.
        if (npmProjectRoots.isEmpty()) {
            return emptyList()
        }

        // Each project root is unwrapped to its virtual file and wrapped in its own action node.
        return npmProjectRoots.asSequence()
                .map { it.virtualFile }
                .map(::OpenInVsCodeNode)
                .toList()
    }

    /**
     * Returns null when the file lies under no VCS root, in which case the node shows no path
     * suffix.
     */
    private fun getProjectRelativePath(file: VirtualFile): String? {
        val rootDir = ProjectLevelVcsManager.getInstance(project)
            .getVcsRootObjectFor(file)?.path ?: return null

        return VfsUtilCore.getRelativePath(file, rootDir)
    }

    /**
     * Modules whose directory cannot be guessed are dropped. The remaining directory scopes
     * include subdirectories and are unioned, so modules with directories A and B give the scope A
     * ∪ B. reduceOrNull yields null when no directory remains.
     */
    private fun getFrontendFilesSearchScope(): GlobalSearchScope? {
        return nodeScope.modules.asSequence()
            .map(HModule::of)
            .distinct()
            .map { it.rootModule }
            .mapNotNull { module -> ProjectUtil.guessModuleDir(module) }
            .map { GlobalSearchScopes.directoryScope(project, it, true) }
            .reduceOrNull { acc, scope -> acc.union(scope) }
    }

    /**
     * Leaf node that shows its text in error style; it has no children and matches no file.
     */
    inner class ErrorNode(text: String) :
            ProjectViewNode<String>(project, text, settings) {
        override fun update(presentation: PresentationData) {
            presentation.setIcon(AllIcons.Nodes.ErrorIntroduction)
            presentation.addText(value as String, SimpleTextAttributes.ERROR_ATTRIBUTES)
        }

        override fun getChildren(): Collection<AbstractTreeNode<*>> = Collections.emptyList()

        override fun contains(file: VirtualFile): Boolean = false
    }

    inner class OpenInVsCodeNode(private val virtualFile: VirtualFile) :
            ActionNode(
                    project,
                    SpringFrontendMessageBundle.message("open.in.vs.code.sentence"),
                    settings,
                    FrontIcons.VS_CODE
            ) {
        /**
         * Lazy, so the VCS lookup runs only on the first update; its result, null included, is
         * then reused for the node's lifetime.
         */
        private val relativePath: String? by lazy { getProjectRelativePath(virtualFile) }

        override fun update(presentation: PresentationData) {
            super.update(presentation)
            // For example, a project at repo/admin under VCS root repo shows " (./admin)" after
            // the label.
            if (relativePath != null) {
                presentation.addText(" (./${relativePath})", SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
            }
        }

        /**
         * Opens the project root directory itself in VS Code.
         */
        override fun doAction() {
            virtualFile.openInVsCode(project)
        }
    }
}
