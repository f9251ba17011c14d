/*
 * Root section of the Yandex Cloud tree, listing every connection and static access key from
 * YCConnectionsManagementService as child nodes.
 */
package com.telsaria.ampintellij.yc.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampintellij.yc.YCBundle
import com.telsaria.ampintellij.yc.YandexIcons
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class YCSection(project: Project) : HStringSection(
    project,
    "Yandex Cloud Connections",
    YandexIcons.yc,
    null,
    YCBundle.message("connections.title")
) {

  /**
   * Children are rebuilt from the service on each call, with connections first and then access
   * keys, so the tree order follows that concatenation.
   */
  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    val connectionNodes = YCConnectionsManagementService.getInstance().getConnectionConfigs().map { (name, config) ->
      YCConnectionNode(project, name, config)
    }
    val accessKeysNodes = YCConnectionsManagementService.getInstance().getStaticAccessKeyNames().map { name ->
      YCAccessKeyNode(project, name)
    }
    return connectionNodes + accessKeysNodes
  }
}
