/*
 * Property-table row for the no-args constructor flag that keeps the inherited editor but commits
 * through the shared Lombok annotation reconciliation.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.LombokNoArgsConstructorEntityItem
import com.intellij.openapi.project.Project

class LombokNoArgsConstructorDocumentItem(project: Project?, model: EntityPsi) :
    LombokNoArgsConstructorEntityItem(project, model) {

    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

}
