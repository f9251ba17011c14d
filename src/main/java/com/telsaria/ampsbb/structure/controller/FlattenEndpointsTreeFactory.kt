/*
 * Turns an endpoint sequence into one ungrouped, URL-sorted node list; the endpoints section uses
 * it when its grouping setting is NONE.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import kotlin.sequences.Sequence

/**
 * Lists every method endpoint at the top level with no grouping nodes.
 */
class FlattenEndpointsTreeFactory: EndpointsTreeFactory {

  override fun createTree(
    endpoints: Sequence<EndpointInfo>,
    project: Project,
    settings: ViewSettings
  ): List<AbstractTreeNode<*>> {
    // Endpoints where isMethod is false are dropped; sortedBy is stable, so endpoints with equal
    // full URLs keep their incoming order.
    return endpoints
      .filter { it.isMethod() }
      .sortedBy { it.fullUrl() }
      .map { endpoint ->
        endpoint.toEndpointNode(project, settings)
      }
      .toList()
  }
}
