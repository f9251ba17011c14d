/*
 * Property-table row that shows and renames an index or unique constraint.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.intellij.openapi.project.Project

class IndexNameItem(
        project: Project,
        model: EntityInspectorIndexModel
) : IndexItem<String>(
        project,
        model,
        EntityResourceBundle.message("AttributePropertiesPanel.indexName")
) {

    override fun setValueAndCommitToPsi(index: Index, entityModel: EntityModel?, value: String?) {
        // The target index was found by its old name before this assignment, so the rename changes
        // that same entry.
        index.name = value
    }

    public override fun doGetValue(): String? {
        return model.index?.name
    }

}
