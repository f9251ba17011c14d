/*
 * Liquibase tree section limited to a NodeScope. Its children are one SbsDbChangeLogSection for
 * each change log found in the scope's navigator search scope, and each one gets an empty list and
 * this section's view settings.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.node.LiquibaseSection
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class SbsLiquibaseSection(project: Project, settings: ViewSettings, override val nodeScope: NodeScope) : LiquibaseSection(project), ScopedNode {

    /**
     * The settings are kept here because the base LiquibaseSection constructor takes only the
     * project, while the child sections need them.
     */
    private val mySettings: ViewSettings = settings

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val searchScope = nodeScope.navigatorGlobalSearchScope
        return LiquibaseSearchHelper.getInstance(project).collectDbChangeLogs(searchScope).map { SbsDbChangeLogSection(myProject, it, emptyList(), mySettings) }
    }
}
