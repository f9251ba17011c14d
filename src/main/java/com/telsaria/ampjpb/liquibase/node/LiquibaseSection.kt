/*
 * Provides the top-level "Liquibase" tree section with its own icon and a fixed order value of 20;
 * its children are one DbChangeLogSection per changelog returned by LiquibaseSearchHelper, each
 * created with an empty list.
 */
package com.telsaria.ampjpb.liquibase.node

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

open class LiquibaseSection(project: Project) : HStringSection(project, "Liquibase", JpaIcons.Tree.LIQUIBASE), OrderSection {

    override val order: Int
        get() = 20

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return LiquibaseSearchHelper.getInstance(project).collectDbChangeLogs()
                .map { DbChangeLogSection(myProject, it, emptyList()) }
    }

}
