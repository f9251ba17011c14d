/*
 * A leaf navigator node for one producer send call, labelled by where the call sits rather than by
 * the call itself.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleTextAttributes
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils

class SendExpressionNode(
  project: Project,
  viewSettings: ViewSettings,
  private val uCallExpression: UCallExpression
) : HSection<PsiElement>(project, uCallExpression.javaPsi!!, viewSettings) {

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = emptyList()

  override fun update(presentation: PresentationData) {
    // Passing strict as true skips the call itself and looks only at its ancestors; when the call
    // is outside any class, the node falls back to the call's source text.
    val uClass = UastUtils.getParentOfType(uCallExpression, UClass::class.java, true)
    if (uClass == null) {
      presentation.presentableText = uCallExpression.javaPsi?.text ?: "<Method call>"
      return
    }
    presentation.setIcon(uClass.getIcon(Iconable.ICON_FLAG_READ_STATUS))
    // Example: a call inside method publish of class OrderService shows the class icon, then
    // OrderService, then a grayed .publish(); an anonymous class shows <Anonymous>.
    presentation.addText(uClass.javaPsi.name ?: "<Anonymous>", SimpleTextAttributes.REGULAR_ATTRIBUTES)

    UastUtils.getParentOfType(uCallExpression, UMethod::class.java, true)?.let {
      presentation.addText(".${it.name}()", SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
  }
}
