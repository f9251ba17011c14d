/*
 * Draws each row of the checkbox tree of delegate members. Component nodes draw themselves into
 * the shared text renderer, and string nodes append their text. A method node that is checked and
 * has validation entries gets a waved underline, in the error colour or the warning colour. A
 * method node backed by a PSI method is struck through when that method is deprecated, and its
 * tooltip changes to match.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampsbb.delegate.model.DelegateComponent
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.Renderable
import com.intellij.openapi.ui.MessageType
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.UIUtil
import java.awt.font.TextAttribute
import javax.swing.JTree

class SelectableTreeRenderer : CheckboxTree.CheckboxTreeCellRenderer(false, false) {

  override fun customizeRenderer(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus:
      Boolean) {
    if (value is CheckedTreeNode && value.userObject is DelegateComponent) {
      val component = value.userObject as DelegateComponent
      val background = UIUtil.getTreeBackground(selected, true)
      UIUtil.changeBackGround(this, background)
      if (value is DelegateMethodsCheckBoxTree.MethodCheckedTreeNode) {
        // Only checked nodes show validation problems, so an unchecked invalid method renders like
        // any other.
        if (value.isChecked && value.validationInfo.isNotEmpty()) {
          // any non-warning entry is an error and gets the error colour
          val error = value.validationInfo.any { !it.warning }
          val color = if (error) NamedColorUtil.getErrorForeground() else MessageType.WARNING.borderColor
          component.render(textRenderer, SimpleTextAttributes(SimpleTextAttributes.STYLE_WAVED, null, color))
        } else {
          component.render(textRenderer)
        }
      } else {
        component.render(textRenderer)
      }
    }
    if (value is CheckedTreeNode && value.userObject is String) {
      textRenderer.append(value.userObject as String)
    }
    // The renderer instance is reused for every row, so the tooltip is reset to the default here
    // before a deprecated method can override it.
    toolTipText = SpringBundle.message("spring.delegate.viewOriginalMethodHelp")
    if (value is DelegateMethodsCheckBoxTree.MethodCheckedTreeNode) {
      val method = value.delegateMethod
      if (method is PsiClassDelegateMethod) {
        val deprecated = method.psiMethod.isDeprecated
        // The strikethrough attribute is set explicitly to true or false, so a struck font left
        // over from a previous deprecated row is cleared for PSI-backed methods.
        font = font.deriveFont(mapOf(TextAttribute.STRIKETHROUGH to deprecated))
        if (deprecated) {
          toolTipText = SpringBundle.message("spring.delegate.viewDeprecatedOriginalMethodHelp")
        }
      }
    }
  }
}
