/*
 * Shows one named connection as a leaf in the Yandex Cloud structure tree, with an icon picked
 * from its config type. Navigating to it runs the connection edit action rather than opening a
 * file.
 */
package com.telsaria.ampintellij.yc.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.yc.YandexIcons
import com.telsaria.ampintellij.yc.connections.YCConnectionConfig
import com.telsaria.ampintellij.yc.connections.YCConnectionType
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.playback.commands.ActionCommand

class YCConnectionNode(project: Project, name: String, val config: YCConnectionConfig) : HSection<String>(project, name) {

  companion object {
    const val EDIT_ACTION_ID = "com.telsaria.ampintellij.yc.ycEditConnectionAction"
  }

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

  override fun update(presentation: PresentationData) {
    presentation.presentableText = value
    // The when is used as an expression, so it must cover every YCConnectionType; adding a new
    // type will not compile until that type gets an icon here.
    presentation.setIcon(when (config.type) {
      YCConnectionType.TOKEN -> YandexIcons.user
      YCConnectionType.SERVICE_ACCOUNT_KEY -> YandexIcons.sa
    })
  }

  override fun canNavigate(): Boolean = true

  /**
   * Uses the same dispatch as the access key node, but with this node's own edit action id.
   */
  override fun navigate(requestFocus: Boolean) {
    val actionManager = ActionManager.getInstance()
    val action = actionManager.getAction(EDIT_ACTION_ID)
    val inputEvent = ActionCommand.getInputEvent(EDIT_ACTION_ID)
    actionManager.tryToExecute(action, inputEvent, null, null, true)
  }
}
