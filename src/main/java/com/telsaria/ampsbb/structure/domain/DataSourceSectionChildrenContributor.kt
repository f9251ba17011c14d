/*
 * Extension contract: each implementation returns the child nodes it adds under a data store's
 * section in the tree.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampjpb.model.DataStore
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

interface DataSourceSectionChildrenContributor {

    fun getSections(project: Project, settings: ViewSettings, dataStore: DataStore): List<AbstractTreeNode<*>>
}
