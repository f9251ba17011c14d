/*
 * Builds the persistence section of the structure tree for one node scope. During construction it
 * checks which persistence technologies the scope's main module uses and creates a child section
 * for each one. It then appends nodes from registered persistence loaders whose presents check
 * accepts the scope. The child list is computed once and returned unchanged on every request, so
 * project changes show up only in a newly built node.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class DomainNode(
    project: Project,
    settings: ViewSettings,
    nodeScope: NodeScope
) : NavigatorSectionBase(
    project, "Persistence", JpaIcons.Persistence.Unit, settings,
    SpringBundle.message("persistence.title")
), PersistenceUnitsSection {

    private val persistenceUnitLoader = PersistenceUnitLoader.getInstance(project)

    override val nodeScope: NodeScope = nodeScope

    /**
     * Filled during construction by persistenceNodes, which reads nodeScope and
     * persistenceUnitLoader. Those fields are declared above this one, so they are already set
     * when it runs.
     */
    private var childNodes: List<AbstractTreeNode<*>> = persistenceNodes()

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = childNodes

    /**
     * Children come in this order: persistence unit sections, then MongoDB, Liquibase, JDBC and
     * MyBatis sections, then extension nodes. Each check is independent, so a module using both
     * JPA and MyBatis gets both kinds of section.
     */
    private fun persistenceNodes(): List<AbstractTreeNode<*>> {
        val sections = mutableListOf<AbstractTreeNode<*>>()
        if (HProjectUtils.isJpaProject(project, nodeScope.mainModule)) {
            sections.addAll(calculatePUSections())
        }
        if (HProjectUtils.isSpringDataMongoDbProject(project, nodeScope.mainModule)) {
            sections.add(MongoPersistenceSection(project, settings, nodeScope))
        }
        if (LiquibaseHelper.getInstance(project).isLiquibaseSupported(project, nodeScope.mainModule)) {
            sections.add(SbsLiquibaseSection(project, settings, nodeScope))
        }
        if (HProjectUtils.isSpringDataRelationalProject(project, nodeScope.mainModule)) {
            sections.add(JdbcPersistenceSection(project, settings, nodeScope))
        }
        if (HProjectUtils.isMyBatisProject(project, nodeScope.mainModule)) {
            sections.add(MyBatisPersistenceSection(project, settings, nodeScope))
        }
        return sections +
                persistence
                    .filter { it.presents(nodeScope) }
                    .map { it.createNode(settings, nodeScope) }
    }

    /**
     * Because this is a getter, the extension list is read again on each access rather than
     * cached.
     */
    private val persistence
        get() = PersistenceNodeLoader.EP_NAME.getExtensions(project).toMutableList()

    private fun calculatePUSections(): List<SbsPersistentUnitSection> {
        val persistenceUnitSections = mutableListOf<SbsPersistentUnitSection>()
        val modules = nodeScope.modules
        val isSingleModuleProject = ModuleProvider.getInstance(project).isSingleModuleProject()
        // Single-module projects take every unit the loader knows for the whole project. Otherwise
        // units are collected module by module.
        if (isSingleModuleProject) {
            persistenceUnitLoader.getPersistenceUnits().forEach {
                persistenceUnitSections.add(SbsPersistentUnitSection(project, it, nodeScope, settings))
            }
        } else {
            // For example, module A with JPA and two units, plus module B without JPA, yields two
            // sections, both from A.
            val puSections = modules.asSequence()
                .filter { HProjectUtils.isJpaProject(project, it) }
                .flatMap {
                    persistenceUnitLoader.getPersistenceUnits(it)
                }.map { SbsPersistentUnitSection(project, it, nodeScope, settings) }

            persistenceUnitSections.addAll(puSections.toList())
        }
        return persistenceUnitSections
    }
}
