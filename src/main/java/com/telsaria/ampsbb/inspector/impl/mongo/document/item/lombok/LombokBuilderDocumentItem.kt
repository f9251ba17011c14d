/*
 * Property-table row for the builder flag that reuses the inherited editor and commits through the
 * shared Lombok annotation reconciliation.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokBuilderEntityItem
import com.intellij.openapi.project.Project

class LombokBuilderDocumentItem(project: Project?, model: EntityPsi) :
    LombokBuilderEntityItem(project, model) {

    /**
     * Applies the edit and rewrites the class annotations in one write command.
     */
    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

}
