/*
 * Tree section listing the MyBatis mapper classes for one entity, looked up by its fully qualified
 * name. Children are recomputed on request through a search helper created once per section. Each
 * mapper found is shown as an anonymous ClassTreeNode that carries the MyBatis logo.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.mybatis.dom.MyBatisSearchHelper
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

/**
 * Section listing the MyBatis mappers of the given entity.
 */
class MyBatisMappersSection(project: Project, val entityFqn: String) : HStringSection(
        project,
        EntityResourceBundle.message("section.mybatis.persistence.repositories.title"),
        JpaIcons.SpringData.Repository
) {

    /**
     * The helper is looked up once at construction and reused on every refresh.
     */
    private val searchHelper: MyBatisSearchHelper = MyBatisSearchHelper.getInstance(project)

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // allScope also covers library classes, so mappers there are listed too.
        return searchHelper.findMappersForEntity(entityFqn, GlobalSearchScope.allScope(myProject))
                .map {
                    // An anonymous subclass per mapper avoids a separate node type just to change
                    // the icon.
                    object : ClassTreeNode(myProject, it, ViewSettings.DEFAULT) {
                        override fun update(data: PresentationData) {
                            super.update(data)

                            // The icon is assigned after the superclass update, so it overrides
                            // the standard class icon.
                            data.icon = JpaIcons.MyBatis.LOGO
                        }
                    }
                }
                .toList()
    }
}
