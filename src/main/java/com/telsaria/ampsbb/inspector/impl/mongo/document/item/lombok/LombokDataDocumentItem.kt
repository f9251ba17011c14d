/*
 * Property-table row for the @Data flag, reading it from the entity and storing the user's choice
 * on the entity model. It also defines the reconciliation that every item in this package calls to
 * commit. That step syncs getter and setter state from the class, applies the pending edit, then
 * writes the annotations.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.EntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project
import com.telsaria.ampsbb.model.mongo.MongoDocumentManager
import com.intellij.openapi.command.WriteCommandAction

class LombokDataDocumentItem(project: Project?, model: EntityPsi?) :
    EntityItem<Boolean>(project, model), BooleanTableItem {

    override fun getName(): String
        = EntityResourceBundle.message("LombokPropertiesPanel.data")

    /**
     * Drives both the checkbox and the locked state of sibling rows, which disable themselves
     * while this is true.
     */
    override fun getValue_(): Boolean {
        return (model as EntityPsi).isLombokData
    }

    override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
        // A null value counts as unchecked.
        entityModel.isLombokData = java.lang.Boolean.TRUE == value
    }

    override fun commitEntityToPsi(entityFiller: EntityFiller) {
        (model as EntityPsi).checkAndCommitLombokAnnotations(entityFiller)
    }

}

/**
 * If the current lombok annotation on the psiClass contradicts the values set by the user, commit the user's values
 * to the psi.
 */
fun EntityPsi.checkAndCommitLombokAnnotations(
    entityFiller: EntityItem.EntityFiller
) {
    // Reads the Getter/Setter annotations first so the filler's edit lands on the class's actual
    // state rather than stale model values.
    val entityModel = model
    val psiClass = psiClass
    entityModel.setLombokGetter(psiClass.hasAnnotation("lombok.Getter"))
    entityModel.setLombokSetter(psiClass.hasAnnotation("lombok.Setter"))
    // Must run before the write action so the reconciled model already holds the user's change.
    entityFiller.fill(entityModel)

    val project = psiClass.project
    // Writing to the class needs a write command action, which also makes the change one undoable
    // step.
    WriteCommandAction.runWriteCommandAction(project) {
        val instance = MongoDocumentManager.getInstance(project)
        instance.checkLombokAnnotations(entityModel, psiClass)
    }
}
