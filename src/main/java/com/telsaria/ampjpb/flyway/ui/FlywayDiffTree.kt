/*
 * Provides the tree used by the Flyway migration preview, extending the shared changelog tree in
 * two ways. Selecting by danger level marks every matching change node anywhere below the root.
 * Drag and drop also accepts a change node dropped onto a changelog node.
 */
package com.telsaria.ampjpb.flyway.ui

import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTreeBuilder
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.PreviewDialogSettings
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag

import javax.swing.tree.TreePath

class FlywayDiffTree(
    project: Project,
    changeLogs: Map<DataStore?, XmlTag>,
    previewDialogSettings: PreviewDialogSettings,
    actionGroup: String,
    builder: ChangeLogTreeBuilder,
    parentDisposable: Disposable
) : ChangeLogTree(project, changeLogs, previewDialogSettings, actionGroup, builder, parentDisposable) {

    override fun selectChangesByDangerLevel(dangerLevel: LiquibaseChange.DangerLevel) {
        // Searches all ChangeModel nodes under the root and adds each match to the selection
        // without clearing what was already selected.
        rootNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
                .forEach {
                    if ((it.userObject as? ChangeModel)?.dangerLevel == dangerLevel) {
                        addSelectionPath(TreePath(it.path))
                    }
                }
    }

    /**
     * A drop is accepted when the base rule allows it, or when a ChangeModel is dragged onto a
     * ChangeLogModel, so a change can be placed directly into a changelog.
     */
    override fun isDragInto(draggedUserObject: Any?, targetUserObject: Any?) =
            super.isDragInto(draggedUserObject, targetUserObject)
            || draggedUserObject is ChangeModel && targetUserObject is ChangeLogModel
}
