/*
 * Builds the children of one MyBatis entity's tree node. It always adds a mappers section and a
 * DTOs section, both keyed by the entity's fqn. It adds a MapStruct section only when MapStruct is
 * available to the entity's class. Each call creates new section objects, and the order of the
 * list is the order of the children.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.model.MyBatisEntityPsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AbstractEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.MapstructSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.MyBatisDtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.MyBatisMappersSection
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

open class MyBatisEntitySection(
  entity: MyBatisEntityPsi,
  project: Project
) : AbstractEntitySection(project, entity) {

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
    val result = mutableListOf<AbstractTreeNode<*>>()

    result.add(MyBatisMappersSection(myProject, entity.fqn))
    result.add(MyBatisDtosSection(myProject, entity.fqn))

    val mapperInterface = entity.psiClass

    // MapStruct availability is checked in the resolve scope of the entity's class, so the section
    // appears only if that class's own dependencies can see MapStruct.
    if (MapStructUtil.isMapStructAvailable(project, mapperInterface.resolveScope)) {
      result.add(MapstructSection(myProject, mapperInterface, MainResourceBundle.message("mybatis.mapstruct.mappers")))
    }

    return result
  }
}
