/*
 * Exposes the unique flag of an index in the inspector as a boolean property.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project

class UniqueIndexItem(project: Project, model: EntityInspectorIndexModel) :
    IndexItem<Boolean>(project, model, EntityResourceBundle.message("AttributePropertiesPanel.indexUnique")),
    BooleanTableItem {

    override fun doGetValue(): Boolean? {
        // The index is read inside a read action; when the model holds no index, the value is
        // null.
        return runReadAction {
            (this.model as EntityInspectorIndexModel).index?.isUnique
        }
    }

    override fun setValueAndCommitToPsi(index: Index, entityModel: EntityModel?, value: Boolean?) {
        // Null is stored as false, so a cleared cell writes a non-unique index.
        index.isUnique = value ?: false
    }

}
