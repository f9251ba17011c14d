/*
 * Placeholder node shown under the endpoints section while endpoint data is not yet available; it
 * displays a fixed loading message.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

private const val LOADING_MESSAGE = "Loading Endpoints..."

internal class LoadingEndpointsSection(project: Project) :
  HStringSection(project, LOADING_MESSAGE, null, null, LOADING_MESSAGE) {
  /**
   * An empty list makes the placeholder a leaf with nothing to expand.
   */
  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = listOf()
}
