/*
 * Contract for filling the preview tree: init loads the change log tags through the model into the
 * root and ignored nodes, and the factory methods create models for new nodes.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.model.DataStore
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

@Suppress("SameParameterValue")
interface ChangeLogTreeBuilder {

    fun init(
        changeLogs: Map<DataStore?, XmlTag>,
        treeModel: DefaultTreeModel,
        rootNode: DefaultMutableTreeNode,
        ignoredNode: DefaultMutableTreeNode
    )

    fun createChangeLogModel(changeLogIdx: Int = 0): ChangeLogModel
    fun newChangeSetModel(): ChangeSetModel

}
