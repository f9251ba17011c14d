/*
 * Builds the tree node for a JDBC table, adding repository, DTO and MapStruct sections to the
 * children of the generic entity section. The repository and MapStruct sections depend on project
 * checks.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AbstractEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.MapstructSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.RepositoriesSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

open class JdbcTableSection(val table: JdbcTablePsi, project: Project) : AbstractEntitySection(project, table) {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val list = mutableListOf<AbstractTreeNode<*>>()

        // The inherited children come first, so the sections added below always follow them in the
        // tree.
        list.addAll(super.getChildrenImpl())

        // Repositories are keyed by the table's fully qualified name and appear only for Spring
        // Data projects.
        if (HProjectUtils.isSpringDataProject(project, entity.module))
            list += RepositoriesSection(myProject, table.fqn)

        list += DtosSection(myProject, table.fqn)

        val psiClass = table.psiClass
        // The MapStruct section uses the table class's resolve scope, so availability is judged
        // per class, not for the whole project.
        if (MapStructUtil.isMapStructAvailable(project, psiClass.resolveScope)) {
            list += MapstructSection(myProject, psiClass)
        }
        return list
    }

}
