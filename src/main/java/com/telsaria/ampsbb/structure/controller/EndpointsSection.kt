/*
 * Builds the children of the endpoints node in the structure panel. Endpoints already cached for
 * the node's search scope are turned into a tree by a factory chosen from the app-wide grouping
 * setting. Otherwise a background load is started and a single placeholder node is returned.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.service.EndpointsStore
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import javax.swing.Icon

class EndpointsSection(
  project: Project,
  sectionName: String,
  viewSettings: ViewSettings,
  myIcon: Icon,
  override val nodeScope: NodeScope
) : NavigatorSectionBase(project, sectionName, myIcon, viewSettings) {

  /**
   * Resolved on first use, so the store is looked up only once children are actually requested.
   */
  private val endpointsStore by lazy { EndpointsStore.getInstance(project) }
  /**
   * The same placeholder list is returned on every call while loading, rather than a new node each
   * time.
   */
  private val loadingTree = listOf(LoadingEndpointsSection(project))

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = endpointsSections()

  private fun endpointsSections(): List<AbstractTreeNode<*>> {
    val scope = nodeScope.navigatorGlobalSearchScope

    // For example, if the scope has no cached result and no load in flight, the first call
    // launches loading and a repeat call only returns the placeholder.
    return endpointsStore.getPrecomputed(scope)
      ?.let { endpoints -> getTreeFactory().createTree(endpoints.asSequence(), project, settings) }
      ?: run {
        // Nothing computed yet: start loading once and show a placeholder node meanwhile
        if (!endpointsStore.inFlight(scope)) {
          endpointsStore.launchLoading(scope)
        }
        return loadingTree
      }
  }

  /**
   * The grouping is read on every rebuild, so a changed setting applies the next time children are
   * computed.
   */
  private fun getTreeFactory(): EndpointsTreeFactory =
    when (EndpointsViewSettings.getInstance().endpointsGrouping) {
      EndpointsGrouping.BY_CONTROLLER -> ByControllerEndpointsTreeFactory()
      EndpointsGrouping.BY_PATH -> ByPathEndpointsTreeFactory()
      EndpointsGrouping.NONE -> FlattenEndpointsTreeFactory()
    }
}
