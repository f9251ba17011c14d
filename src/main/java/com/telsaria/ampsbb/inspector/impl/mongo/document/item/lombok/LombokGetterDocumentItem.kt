/*
 * Property-table row for the getter flag. It is disabled while @Data is set and commits through
 * the shared reconciliation, which re-reads the Getter and Setter annotations before writing.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampintellij.ui.ptable.PNameRenderer
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokGetterEntityItem
import com.telsaria.ampsbb.inspector.items.CustomNameItem
import com.telsaria.ampsbb.inspector.renderer.SpringPNameRenderer
import com.intellij.openapi.project.Project

class LombokGetterDocumentItem(project: Project?, model: EntityPsi) :
    LombokGetterEntityItem(project, model), CustomNameItem {

    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

    override fun isEditable(): Boolean {
        return !(model as EntityPsi).isLombokData
    }

    override fun getNameRenderer(): PNameRenderer {
        return SpringPNameRenderer()
    }

}
