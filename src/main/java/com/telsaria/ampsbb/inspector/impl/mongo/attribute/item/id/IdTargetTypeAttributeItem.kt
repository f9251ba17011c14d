/*
 * Shows and edits an attribute's id target type. It reuses the whole FieldTargetTypeAttributeItem
 * row but sends both directions to id members: values are read from model.idTargetType and handed
 * to the writer's setIdTargetType.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.id

import com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.field.FieldTargetTypeAttributeItem
import com.telsaria.ampsbb.model.mongo.FieldTargetType
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.MongoDocumentWriter
import com.intellij.openapi.project.Project

class IdTargetTypeAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : FieldTargetTypeAttributeItem(project, model) {
    override fun setValueAndCommitPsi(value: FieldTargetType?) {
        val psiClass = model.psiClass
        // The safe call means a class with no writer instance drops the edit. A null value is
        // passed through unchanged.
        MongoDocumentWriter.getInstance(psiClass)?.setIdTargetType(model, value)
    }

    override fun doGetValue(): FieldTargetType? = model.idTargetType
}
