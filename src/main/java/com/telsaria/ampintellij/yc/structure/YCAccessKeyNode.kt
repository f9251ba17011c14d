/*
 * Shows one static access key name as a leaf in the Yandex Cloud structure tree, drawn with the
 * key icon. Navigating to it runs the action registered under EDIT_ACTION_ID instead of opening an
 * editor.
 */
package com.telsaria.ampintellij.yc.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.yc.YandexIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.playback.commands.ActionCommand

class YCAccessKeyNode(project: Project, name: String) : HSection<String>(project, name) {

  companion object {
    const val EDIT_ACTION_ID = "com.telsaria.ampintellij.yc.ycEditServiceAccountAction"
  }

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

  override fun update(presentation: PresentationData) {
    presentation.presentableText = value
    presentation.setIcon(YandexIcons.key)
  }

  override fun canNavigate(): Boolean = true

  /**
   * Builds a synthetic input event from the action id and passes true as the last argument, so
   * ActionManager runs the action at once with no component or place.
   */
  override fun navigate(requestFocus: Boolean) {
    val actionManager = ActionManager.getInstance()
    val action = actionManager.getAction(EDIT_ACTION_ID)
    val inputEvent = ActionCommand.getInputEvent(EDIT_ACTION_ID)
    actionManager.tryToExecute(action, inputEvent, null, null, true)
  }
}
