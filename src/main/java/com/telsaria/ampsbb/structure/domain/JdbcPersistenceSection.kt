/*
 * Builds the children of the JDBC persistence tree node and limits which creation actions it
 * offers. getChildrenImpl finds the project's JDBC table classes and wraps each one in a
 * JdbcTablePsi. It then turns each table into a node: an aggregate root gets an aggregate-root
 * section, and any other table gets a plain table section only when the shared tree settings allow
 * it. The actionFilter getter builds a new filter each time it is read.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.ActionFilter
import com.telsaria.ampintellij.ui.structure.ActionFilterHolder
import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.MapperCreationAction
import com.telsaria.ampjpb.action.creation.projection.CreateDtoAction
import com.telsaria.ampjpb.action.creation.projection.CreateProjectionAction
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JdbcTableHelper
import com.telsaria.ampsbb.jdbc.CreateJdbcRepositoryAction
import com.telsaria.ampsbb.jdbc.CreateJdbcTableAction
import com.telsaria.ampsbb.jdbc.re.bulk.JdbcBulkReverseEngineeringAction
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.SpringTreeSettingsManager
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

/**
 * Root node listing the project's JDBC table classes, with aggregate roots first.
 */
class JdbcPersistenceSection(project: Project, val viewSettings: ViewSettings, override val nodeScope: NodeScope)
    : HStringSection(project, EntityResourceBundle.message("section.jdbcPersistence.title"), JpaIcons.Tree.DATA_STORES, viewSettings), ScopedNode, ActionFilterHolder {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // The settings state decides whether tables that are not aggregate roots are listed at
        // all.
        val state = SpringTreeSettingsManager.instance.state
        val classes = JdbcTableHelper.getProjectJdbcTableClasses(project)
        // Every class is wrapped before the root check, because both the check and the section
        // constructors take the JdbcTablePsi rather than the class.
        val tables = classes.map { JdbcTablePsi.getInstance(it) }

        // In the sort, false orders before true, so roots lead and ties fall back to the class
        // name. For example, roots Order and Customer plus table Address come out as Customer,
        // Order, Address.
        return tables
                .mapNotNull {
                    when {
                        // This branch is checked first, so an aggregate root is listed whatever
                        // showNonAggregateEntities holds.
                        JdbcTableHelper.isAggregateRoot(project, it) -> JdbcAggregateRootTableSection(it, project)
                        state.showNonAggregateEntities -> JdbcTableSection(it, project)
                        else -> null
                    }
                }
                .sortedWith(compareBy({ it !is JdbcAggregateRootTableSection }, { it.entity.className }))
    }

    /**
     * Only JDBC repository, table, projection, DTO, mapper and bulk reverse engineering actions
     * are offered on this node.
     */
    override val actionFilter: ActionFilter get() {
        // Any action outside these six types is hidden on this node.
        return ActionFilter { action ->
            action is CreateJdbcRepositoryAction
                    || action is CreateProjectionAction
                    || action is CreateJdbcTableAction
                    || action is CreateDtoAction
                    || action is MapperCreationAction
                    || action is JdbcBulkReverseEngineeringAction
        }
    }


}
