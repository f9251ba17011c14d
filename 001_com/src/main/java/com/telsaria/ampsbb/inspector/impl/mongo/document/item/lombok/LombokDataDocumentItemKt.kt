@file:JvmName("LombokDataDocumentItemKt")

package com.telsaria.ampsbb.inspector.impl.mongo.document.item.lombok

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.EntityItem
import com.telsaria.ampsbb.model.mongo.MongoDocumentManager
import com.intellij.openapi.command.WriteCommandAction

/**
 * If the current lombok annotation on the psiClass contradicts the values set by the user, commit the user's values
 * to the psi.
 */
fun EntityPsi.checkAndCommitLombokAnnotations(
    entityFiller: EntityItem.EntityFiller
) {
    // Getter and setter flags are refreshed from the class before the filler runs, so the user's
    // edit is applied on top of the current annotations.
    val entityModel = model
    val psiClass = psiClass
    entityModel.setLombokGetter(psiClass.hasAnnotation("lombok.Getter"))
    entityModel.setLombokSetter(psiClass.hasAnnotation("lombok.Setter"))
    // The filler must run before the write command, because the check below compares the filled
    // model against the class.
    entityFiller.fill(entityModel)

    val project = psiClass.project
    // Changing PSI requires a write command; it also makes the change a single undoable step.
    WriteCommandAction.runWriteCommandAction(project) {
        val instance = MongoDocumentManager.getInstance(project)
        instance.checkLombokAnnotations(entityModel, psiClass)
    }
}
