/*
 * Base for the project-level extensions registered under EP_NAME. Each one says whether it applies
 * to a module and builds the persistence tree node for a node scope.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module

abstract class PersistenceNodeLoader : Any() {

  abstract fun presents(module: Module): Boolean

  /**
   * Returns true as soon as any module in the scope matches. An empty module list gives false.
   */
  fun presents(nodeScope: NodeScope): Boolean {
    for (module in nodeScope.modules) {
      if (presents(module)) {
        return true
      }
    }
    return false
  }

  abstract fun createNode(
      settings: ViewSettings,
      nodeScope: NodeScope
  ): AbstractTreeNode<*>


  companion object {
    val EP_NAME = ProjectExtensionPointName<PersistenceNodeLoader>("com.telsaria.ampsbb.persistenceNodeLoader")
  }
}
