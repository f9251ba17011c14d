/*
 * Property-table row for the all-args constructor flag that keeps the inherited behaviour but
 * commits edits through the shared Lombok annotation reconciliation.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokAllArgsConstructorEntityItem
import com.intellij.openapi.project.Project

class LombokAllArgsConstructorDocumentItem(project: Project?, model: EntityPsi) :
    LombokAllArgsConstructorEntityItem(project, model) {

    /**
     * Applies the edit and rewrites the class's Lombok annotations in one write command.
     */
    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

}
