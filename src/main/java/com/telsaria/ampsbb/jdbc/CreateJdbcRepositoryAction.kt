/*
 * Reuses the JPA repository action and overrides its checks. The Spring Data project test and
 * visibility both use HProjectUtils.isSpringDataRelationalProject, and the domain type is JDBC. In
 * the structure view, the action shows under JDBC sections but not under a persistence unit.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.repository.CreateJpaRepositoryAction
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.structure.domain.JdbcPersistenceSection
import com.telsaria.ampsbb.structure.domain.JdbcTableSection
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * Creates a Spring Data JDBC repository for a JDBC table class (the repository dialog of JPA with the JDBC domain type).
 */
class CreateJdbcRepositoryAction(text: String) : CreateJpaRepositoryAction(text) {
    @Suppress("unused")
    constructor() : this(MainResourceBundle.message("spring.data.jdbc.repository"))

    /**
     * The module comes from the event's data context and may be null.
     */
    override fun isSpringDataProject(project: Project, e: AnActionEvent): Boolean =
            HProjectUtils.isSpringDataRelationalProject(project, e.getData(PlatformCoreDataKeys.MODULE))

    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            HProjectUtils.isSpringDataRelationalProject(project, module)

    override fun getDomainType() = DomainEntityType.JDBC

    /**
     * The selected node's parent must be a JdbcTableSection, so only nodes directly under a table
     * section pass.
     */
    override fun checkParentNode(node: NodeDescriptor<*>?) =
            node?.parentDescriptor is JdbcTableSection

    /**
     * A when takes the first matching branch, so a node that is a PersistenceUnitSection stays
     * hidden even if it is also a JDBC section. Other node types fall back to the inherited
     * decision.
     */
    override fun isNonIdeaViewVisibleAction(e: AnActionEvent) =
            when (e.getData(StructureKeys.STRUCTURE_NODE) as? NodeDescriptor<*>) {
                is PersistenceUnitSection -> false
                is JdbcPersistenceSection, is JdbcTableSection -> true
                else -> super.isNonIdeaViewVisibleAction(e)
            }
}
