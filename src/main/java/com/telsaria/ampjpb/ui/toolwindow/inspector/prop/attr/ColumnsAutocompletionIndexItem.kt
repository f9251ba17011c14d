/*
 * Edits an index's column list as one comma-separated string. Reading joins the index attributes
 * with ", ", and writing splits the text back into an ordered set of names.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.intellij.openapi.project.Project

class ColumnsAutocompletionIndexItem(project: Project, model: EntityInspectorIndexModel) :
    IndexItem<String>(project, model, EntityResourceBundle.message("AttributePropertiesPanel.indexColumns")) {

    override fun doGetValue(): String? {
        val attributes = (model as EntityInspectorIndexModel).index?.attributes
        return attributes?.joinToString(", ")
    }

    override fun setValueAndCommitToPsi(index: Index, entityModel: EntityModel?, value: String?) {
        // A null value leaves the index unchanged. For "a, b ,a", splitting and trimming gives [a,
        // b, a], and the LinkedHashSet keeps the first-seen order and drops the repeat, giving {a,
        // b}.
        val list = value?.split(",") ?: return
        val set = LinkedHashSet(list.map { it.trim() })
        index.attributes = set
    }

}
