/*
 * Builds the "Connekt Scripts" navigator section. Its children are Connekt script files found
 * through the index over the project-wide scope, followed by Connekt scratch files. Each file
 * becomes a ConnektFileNode with a location string computed up front: the path relative to the
 * file's VCS root for project files, or "Scratches" for scratch files. Children are rebuilt on
 * every getChildrenImpl call, so nothing is cached between tree refreshes.
 */
package com.telsaria.amplicode.connekt.explorer

import com.telsaria.ampjpb.util.toPsiFile
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import io.amplicode.connekt.intellij.ConnektIcons
import io.amplicode.connekt.intellij.index.getConnektFilesFromIndex
import io.amplicode.connekt.intellij.index.getConnektFilesFromScratch

class ConnektSection(
  project: Project,
  settings: ViewSettings,
) : NavigatorSectionBase(project, "Connekt Scripts", ConnektIcons.CONNEKT_SCRIPT_ICON, settings), ScopedNode {

  override val nodeScope: NodeScope = NodeScope.project(project)

  override fun getChildrenImpl(): List<AbstractTreeNode<*>> = createChildren()

  private fun createChildren(): List<AbstractTreeNode<*>> {
    val projectNodes = buildProjectNodes()
    val scratchNodes = buildScratchNodes()

    // Project files always come before scratch files, and only the project part is sorted.
    return projectNodes + scratchNodes
  }

  private fun buildProjectNodes(): List<ConnektFileNode> {
    val files = getConnektFilesFromIndex(nodeScope.navigatorGlobalSearchScope)

    return files
      .asSequence()
      .mapNotNull { it.toPsiFile(project) }
      .map { ConnektFileNode(it) }
      .sortedBy { it.location }
      .toList()
  }

  private fun buildScratchNodes(): List<PsiFileNode> {
    return getConnektFilesFromScratch(project)
      .map { file -> ConnektFileNode(file, "Scratches") }
  }

  private fun getProjectRelativePath(file: VirtualFile): String? {
    val rootDir = ProjectLevelVcsManager.getInstance(project)
      .getVcsRootObjectFor(file)?.path
      ?: return null
    // For example, root /repo and file /repo/api/login.connekt.kts give api/login.connekt.kts.
    return VfsUtilCore.getRelativePath(file, rootDir)
  }

  // By default the location shown is the file path relative to its VCS root
  inner class ConnektFileNode(file: PsiFile, val location: String? = getProjectRelativePath(file.virtualFile))
    : PsiFileNode(this@ConnektSection.project, file, this@ConnektSection.settings) {
    override fun updateImpl(data: PresentationData) {
      // The superclass update runs first, so this location is applied last and is the one shown.
      super.updateImpl(data)
      data.locationString = location
    }
  }
}
