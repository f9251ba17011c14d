/*
 * Strategy that turns a sequence of endpoints into top-level tree nodes; EndpointsSection picks
 * one implementation per grouping mode.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import kotlin.sequences.Sequence

fun interface EndpointsTreeFactory {

  fun createTree(
    endpoints: Sequence<EndpointInfo>,
    project: Project,
    settings: ViewSettings
  ): List<AbstractTreeNode<*>>
}
