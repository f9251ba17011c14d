/*
 * Builds the project-structure tree node for a JDBC aggregate root, listing aggregate-specific
 * sections instead of the plain table sections it inherits. Some sections appear only when the
 * project meets a condition, such as Spring Data or MapStruct being present.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootDtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootMapstructSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootReferenceToSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootReferencedBySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootRepositoriesSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregatesSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class JdbcAggregateRootTableSection(table: JdbcTablePsi, project: Project) : JdbcTableSection(table, project) {
    /**
     * Replaces the inherited child list entirely rather than extending it, so none of
     * JdbcTableSection's or AbstractEntitySection's children appear here.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val list = mutableListOf<AbstractTreeNode<*>>()
        list += AggregatesSection(myProject, entity)
        list += AggregateRootReferenceToSection(myProject, entity)
        // The referenced-by section is built from entity.psiClass, so it is added only when
        // entity.isValid holds.
        if (entity.isValid) list += AggregateRootReferencedBySection(myProject, entity.psiClass)
        // Repositories are listed only when the entity's module is detected as a Spring Data
        // project.
        if (HProjectUtils.isSpringDataProject(project, entity.module)) list += AggregateRootRepositoriesSection(myProject, table)
        list += AggregateRootDtosSection(myProject, table)
        // The MapStruct section is checked against the table class's resolve scope, so it appears
        // only where MapStruct resolves for that class.
        if (MapStructUtil.isMapStructAvailable(project, table.psiClass.resolveScope)) {
            list += AggregateRootMapstructSection(myProject, table)
        }
        return list
    }

    override fun update(presentation: PresentationData) {
        // The parent sets up the presentation first, and then only the icon is replaced with the
        // aggregate-root icon.
        super.update(presentation)
        presentation.icon = JpaIcons.Jdbc.aggregateRootIcon
    }
}
