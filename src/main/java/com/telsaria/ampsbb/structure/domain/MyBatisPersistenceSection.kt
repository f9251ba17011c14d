/*
 * Builds the top-level MyBatis persistence section. Its children are one MyBatisEntitySection per
 * MyBatis entity, sorted by class name. As an ActionFilterHolder it narrows the node's actions to
 * DTO creation and mapper creation. The nodeScope it exposes through ScopedNode is kept as given.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.ActionFilter
import com.telsaria.ampintellij.ui.structure.ActionFilterHolder
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.MapperCreationAction
import com.telsaria.ampjpb.action.creation.projection.CreateDtoAction
import com.telsaria.ampjpb.backend.mybatis.dom.MyBatisSearchHelper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScopesCore

class MyBatisPersistenceSection(project: Project,
                                val viewSettings: ViewSettings,
                                override val nodeScope: NodeScope
) : HStringSection(project,
  EntityResourceBundle.message("section.mybatis.persistence.title"),
  JpaIcons.MyBatis.LOGO,
  viewSettings
), ScopedNode, ActionFilterHolder {

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    val searchHelper = MyBatisSearchHelper.getInstance(project)
    // The search uses the project's production scope, so entities declared only in test sources
    // are not listed.
    val entities = searchHelper.findEntitiesQuery(GlobalSearchScopesCore.projectProductionScope(project))

    // sortedBy is a stable sort, so entities with the same className keep the order the query
    // returned them in.
    return entities.mapping { MyBatisEntitySection(it, project) }.sortedBy { it.entity.className }
  }

  /**
   * A new filter is built on each read. It accepts an action only if it is a CreateDtoAction or a
   * MapperCreationAction, subclasses included.
   */
  override val actionFilter: ActionFilter get() {
    return ActionFilter {
      it is CreateDtoAction || it is MapperCreationAction
    }
  }
}
